/*
 * Handles two kinds of click, chosen by id. With id 0 the adapter is a BrushAdapter, and a click
 * on a row's info text opens the product page for that row's key in a viewing activity. Any other
 * id treats the adapter as a BrushCardAdapter and shows a non-cancelable dialog asking whether to
 * delete the clicked brush. Its buttons are wired to BrushDeleteClickListener and
 * DialogDismissListener.
 */
package app.jalvivo;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import java.util.Map;
import java.util.Objects;

public final class BrushItemClickListener implements View.OnClickListener {
    public BrushItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int id) {
        super();
        this.id = id;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View v) {
        switch(this.id) {
            case 0: {
                BrushAdapter brushAdapter = (BrushAdapter)this.adapter;
                BrushAdapter.BrushViewHolder viewHolder = (BrushAdapter.BrushViewHolder)this.holder;
                // The row is found by the holder's current adapter position, not the position it
                // was bound at.
                String key = (String)((Map.Entry)brushAdapter.items.get(viewHolder.getAdapterPosition())).getKey();
                // Keys containing "-W" or "-K" are cut at the first hyphen, so "EW0810-W" gives
                // "EW0810"; others, such as "EW-OTHER", give an empty string.
                String productNumber = key.contains("-W") || key.contains("-K") ? key.substring(0, key.indexOf("-")) : "";
                if(productNumber.isEmpty()) {
                    productNumber = "EW-OTHER";
                }

                // getProductUrl returns null for EW09104C and EW-OTHER, so clicks on those rows
                // open nothing.
                String url = BrushAdapter.getProductUrl(productNumber);
                if(url != null) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    brushAdapter.rootView.getContext().startActivity(intent);
                }

                return;
            }
            default: {
                BrushCardAdapter brushManager = (BrushCardAdapter) this.adapter;
                BrushCardAdapter.ViewHolder brushItemHolder = (BrushCardAdapter.ViewHolder) this.holder;
                int selectedItem = BrushCardAdapter.DEFAULT_TYPE;
                Objects.requireNonNull(brushManager);
                // Stores the clicked index in both fields before the title below reads brushes at
                // that position.
                brushManager.position = brushManager.selectedPosition = brushItemHolder.getAdapterPosition();
                View layout_ = ((LayoutInflater)brushManager.context.getSystemService("layout_inflater")).inflate(R.layout.your_doltz_dialog, null);

                Button positiveButton = layout_.findViewById(R.id.btn_positive);
                Button negativeButton = layout_.findViewById(R.id.btn_negative);
                TextView deleteBrushtex = layout_.findViewById(R.id.invitation_title);
                TextView deleteBrushtex1 = layout_.findViewById(R.id.message1);
                positiveButton.setText(brushManager.context.getString(R.string.delete_btn));
                negativeButton.setText(brushManager.context.getString(R.string.not_delete_btn));
                deleteBrushtex.setText(brushManager.brushes.get(brushManager.position).getBrushNumber() + "を削除しますか");
                deleteBrushtex1.setText("削除すると現在登録データが削除されます。");
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(brushManager.context);
                builder.setView(layout_);
                builder.setCancelable(false);
                // The dialog is created before the buttons are wired so both listeners can be
                // given this same instance.
                AlertDialog dialog = builder.create();
                positiveButton.setOnClickListener(new BrushDeleteClickListener(brushManager, dialog));
                negativeButton.setOnClickListener(new DialogDismissListener(dialog));
                dialog.show();
                return;
            }
        }
    }

    /**
     * 0 selects the product-link path; any other value selects the delete-dialog path.
     */
    public final int id;

    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
}
