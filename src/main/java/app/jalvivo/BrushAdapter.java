/*
 * Lists brush entries as selectable rows in a RecyclerView, followed by one footer row. Each
 * entry's key drives the printed product number, the drawable chosen for its image and the product
 * page opened from its info text; its value is the radio-button label. selectedPosition marks the
 * checked row. buttonEnabled decides, on every bind of a brush row, whether the register button
 * found in rootView looks active or greyed out. getProductUrl maps a product number to a page
 * address and is called from BrushItemClickListener.
 */
package app.jalvivo;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import app.listeners.BrushCheckFragment;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final public class BrushAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read only while a brush row is bound, so a change reaches the register button when a row is
     * next bound.
     */
    public boolean buttonEnabled;
    public View rootView;
    /**
     * Index into items of the checked row; starts at 0, and getSelectedItem treats -1 or any index
     * past the list as no selection.
     */
    public int selectedPosition;
    /**
     * Entries in the iteration order of the map given to the constructor; positions 0 to size-1
     * are brush rows.
     */
    public ArrayList<Map.Entry<String, String>> items;
    public Button registerButton;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 only for the last position, the footer.
        if(viewType == 1) {
            return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_layout, parent, false));
        }
        else {
            return new BrushViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_your_doltz_image, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map.Entry<String, String> entry;
        Object lock;
        Context context;
        ImageView imageView;
        Resources resources;
        int identifier;
        String productNumber;
        Button button;
        // Footer holders fall through with nothing bound.
        if(holder instanceof BrushViewHolder) {
            BrushViewHolder viewHolder = (BrushViewHolder)holder;

            entry = this.items.get(position);
            viewHolder.radioButton.setText(entry.getValue()); // get brush type
            viewHolder.testText.setVisibility(View.VISIBLE);

            // The catch-all key keeps its row but hides the product-number text.
            if(!Objects.equals(entry.getKey(), "EW-OTHER")) {
                viewHolder.testText.setText(entry.getKey());
            }
            else {
                viewHolder.testText.setVisibility(View.INVISIBLE);
            }
            // image
            productNumber = entry.getKey();
            // cut the key after its second 'W', if there is one
            int firstW = productNumber.indexOf('W');
            // Example: key "EW0810-W-2" has W at 1 and 7, so it becomes "EW0810-W"; "EW-OTHER" has
            // only one W and stays whole.
            if (firstW != -1) {
                int secondW = productNumber.indexOf('W', firstW + 1);
                if (secondW != -1) {
                    productNumber = productNumber.substring(0, secondW + 1);
                }
            }
            // Hyphens become underscores and the name is lower-cased, so "EW0810-W" looks up
            // photo_brush1_144_ew0810_w.
            String imageName = "photo_brush1_144_" + productNumber.replace('-', '_').toLowerCase();
            imageView = viewHolder.imageView;
            resources = this.rootView.getContext().getResources();
            context = this.rootView.getContext();
            identifier = resources.getIdentifier(imageName, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so unknown products show the
            // generic placeholder image.
            imageView.setImageResource((identifier != 0 ? identifier : R.drawable.photo_brush1_144_none));
            // link
            if(!Objects.equals(entry.getValue(), "山切りブラシVヘッド") && !(Objects.equals(entry.getValue(), "その他"))) {
                // The info text is hidden for the two labels tested above and shown for every
                // other entry.
                viewHolder.productInfoText.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.productInfoText.setVisibility(View.INVISIBLE);
            }
            // The check state is set on every bind because recycled holders keep the previous
            // row's state.
            viewHolder.radioButton.setChecked(position == this.selectedPosition);
            viewHolder.radioButton.setOnClickListener(new BrushCheckFragment(this, viewHolder, 2));
            // url
            viewHolder.productInfoText.setOnClickListener(new BrushItemClickListener(this, viewHolder, 0));
            // Both branches restyle the one shared button, so the last bound row leaves it in
            // whatever state buttonEnabled had then.
            if(this.buttonEnabled) {
                button = this.registerButton;
                context = this.rootView.getContext();

                button.setTextColor(ContextCompat.getColor(context, R.color.background2));
                this.registerButton.setBackgroundResource(R.drawable.button_blue_corners);
                this.registerButton.setEnabled(true);
            }
            else {
                button = this.registerButton;
                context = this.rootView.getContext();

                button.setTextColor(ContextCompat.getColor(context, R.color.sub1));
                this.registerButton.setBackgroundResource(R.drawable.button_gray_corners);
                this.registerButton.setEnabled(false);
            }
        }
    }

    @Override
    public final int getItemCount() {
        // One extra slot for the footer; an empty list still shows the footer alone.
        return this.items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: with 3 items, positions 0 to 2 are brushes (type 0) and position 3 is the
        // footer (type 1).
        return position == this.items.size() ? 1 : 0;
    }

    // constructor
    public BrushAdapter(View rootView, Map<String, String> items) {
        super();
        this.rootView = rootView;
        Map<String, String> brushlist = items;
        // Starts with the first row checked and the register button enabled.
        this.selectedPosition = 0;
        this.buttonEnabled = true;
        this.items = new ArrayList<>(brushlist.entrySet());
        // rootView must contain btn_register, since every brush-row bind restyles it.
        this.registerButton = this.rootView.findViewById(R.id.btn_register);
    }

    public static String getProductUrl(String productNumber) {
        // EW09104C and EW-OTHER return null, which the caller treats as no link; any other number
        // missing from the table gets the text "Product not found".
        if(!productNumber.equals("EW09104C") && !productNumber.equals("EW-OTHER")) {
            // The table is rebuilt on each call; lookup does not depend on its insertion order.
            LinkedHashMap<String, String> brushLinkMap = new LinkedHashMap<>();
            brushLinkMap.put("EW0810", "https://maker.example/teeth/attach/brush-recommend.html#totalcare");
            brushLinkMap.put("EW0800", "https://maker.example/teeth/attach/brush-recommend.html#superfine");
            brushLinkMap.put("EW0801", "https://maker.example/teeth/attach/brush-recommend.html#superfine");
            brushLinkMap.put("EW0820", "https://maker.example/teeth/attach/brush-recommend.html#clean-white");
            brushLinkMap.put("EW0861", "https://maker.example/teeth/attach/brush-recommend.html#superfine-point");
            brushLinkMap.put("EW0860", "https://maker.example/teeth/attach/brush-recommend.html#point");
            brushLinkMap.put("EW0941", "https://maker.example/teeth/attach/brush-recommend.html#tongue");
            brushLinkMap.put("EW09104C", "");
            brushLinkMap.put("EW-OTHER", "https://maker.example/teeth/attach/brush-recommend.html#other");
            return brushLinkMap.getOrDefault(productNumber, "Product not found");
        }
        return null;
    }

    public Map.Entry<String, String> getSelectedItem() {
        // Returns null for -1 and for any index at or past the end, such as the footer position.
        return this.selectedPosition != -1 && this.selectedPosition < this.items.size() ? this.items.get(this.selectedPosition) : null;
    }

    public static final class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
    public static final class BrushViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton radioButton; //used for select brush and shows brush model name
        public final ImageView imageView; //brush image
        public final TextView productInfoText; //brush url
        /**
         * Shows the entry's key, or is hidden for EW-OTHER.
         */
        public final TextView testText;


        public BrushViewHolder(View itemView) {
            super(itemView);
            this.radioButton = (RadioButton)itemView.findViewById(R.id.brush_radioButton);
            this.testText = (TextView)itemView.findViewById(R.id.brush_radioButton_test);
            this.imageView = (ImageView)itemView.findViewById(R.id.brush_radio_button_image);
            this.productInfoText = (TextView)itemView.findViewById(R.id.product_info_text);
        }


    }
}
