/*
 * Lists product numbers as single-choice radio rows, followed by one footer row. The selection
 * lives in selectedPosition, hasSelection and selectedProductNumber. It is saved in the
 * "PrefsFile" preferences under SELECT_PRODUCT_NUMBER. Taps on a row go to NewsClickListener in
 * mode 1, which updates these fields and the preference. That listener then rebinds the affected
 * rows. Every product bind sets the register button found in rootView: enabled and blue when
 * hasSelection is true, disabled and gray otherwise.
 */
package app.jalvivo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import java.util.List;
import java.util.Objects;

public final class ProductNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<String> productNumbers;
    public View rootView;
    /**
     * -1 means nothing is selected.
     */
    public int selectedPosition = -1;
    public boolean hasSelection = false;
    /**
     * Makes the saved preference restore the selection only once. After that,
     * selectedProductNumber alone decides which row is checked.
     */
    public boolean selectionRestored = false;
    public String selectedProductNumber = "";
    public Button registerButton;

    public ProductNumberAdapter(View itemView, List<String> productNumbers) {
        this.rootView = itemView;
        this.productNumbers = productNumbers;
        this.registerButton = rootView.findViewById(R.id.btn_register);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one index past the last product. For example, with 3 numbers, positions
        // 0 to 2 are products and position 3 is the footer.
        if (position == productNumbers.size()) {
            // This is the last item (footer)
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) { // Footer type
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_layout, parent, false);
            return new FooterViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_your_doltz_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer rows bind nothing.
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            String currentProductNumber = productNumbers.get(position);
            productViewHolder.radioButton.setText(currentProductNumber);

            // The preferences are read on every bind, so a value saved by the click listener is
            // seen at the next bind.
            SharedPreferences sharedPreferences = rootView.getContext().getSharedPreferences("PrefsFile", 0);
            String mStoredProductNumber = sharedPreferences.getString("SELECT_PRODUCT_NUMBER", null);
            // First bind of the saved number: the row is checked, and the selection fields are
            // restored from this row's position.
            if(mStoredProductNumber != null && Objects.equals(currentProductNumber, mStoredProductNumber) && !selectionRestored){
                productViewHolder.radioButton.setChecked(true);
                selectionRestored = true;
                hasSelection = true;
                selectedPosition = holder.getAdapterPosition();
                selectedProductNumber = currentProductNumber;
            } else {
                // Rows are matched by value. If the list holds the same number twice, both rows
                // show as checked.
                if (Objects.equals(currentProductNumber, selectedProductNumber)) {
                    productViewHolder.radioButton.setChecked(true);
                } else {
                    productViewHolder.radioButton.setChecked(false);
                }
            }

            // Set on every product bind, so the button follows the latest hasSelection.
            if (hasSelection) {
                registerButton.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.background2));
                registerButton.setBackgroundResource(R.drawable.button_blue_corners);
                registerButton.setEnabled(true);
            } else {
                registerButton.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.sub1));
                registerButton.setBackgroundResource(R.drawable.button_gray_corners);
                registerButton.setEnabled(false);
            }

            // A new listener is attached on every bind, bound to this holder and the same
            // preferences.
            productViewHolder.radioButton.setOnClickListener(new NewsClickListener(this, productViewHolder, sharedPreferences, 1));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer.
        return productNumbers.size() + 1;
    }

    public static final class ProductViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton radioButton;

        public ProductViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.product_number_radioButton);
        }
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public String getSelectedProductNumber() {
        // Returns null when nothing is selected, otherwise the number at the selected index.
        return selectedPosition != -1 ? productNumbers.get(selectedPosition) : null;
    }
}
