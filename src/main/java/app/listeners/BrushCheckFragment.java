package app.listeners;

import android.view.View;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import ui.notification.ProgressDialogFragment;

/**
 * One click listener shared by several screens; kind chooses the action and the types that target
 * and arg must have. Kind 1: DataTransferActivity's submit button, with arg the screen's tracker.
 * Kind 2: a BrushAdapter row (arg its holder); kind 3: a BrushCardAdapter shop link (arg its holder).
 * Kind 0: the Register button of BrushCheckResultActivity's start-date picker (arg the picker).
 */
public final class BrushCheckFragment implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object arg;

    public BrushCheckFragment(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // The checked brush is registered with the chosen start date (the current time of
                // day on that date, in ms); the picker closes at once.
                BrushCheckResultActivity activity = (BrushCheckResultActivity) this.target;
                android.widget.DatePicker picker = (android.widget.DatePicker) this.arg;
                java.util.Calendar date = java.util.Calendar.getInstance();
                date.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
                dialogFragment.show(activity.getSupportFragmentManager(), "BrushCheckResultActivityDialog");
                WebApiManager.INSTANCE.setListener(activity);
                WebApiManager.INSTANCE.postBrush(activity.jalviVoType, date.getTimeInMillis(), 0, true,
                        new BrushResultPostCallback(activity, dialogFragment));
                activity.datePickerDialog.dismiss();
                return;
            }
            case 1: {
                // The entered code is sent; the response callback downloads the transfer file
                // under the same code.
                DataTransferActivity activity = (DataTransferActivity) this.target;
                String code = activity.editText.getText().toString();
                activity.dialogFragment = new ProgressDialogFragment();
                activity.dialogFragment.show(activity.getSupportFragmentManager(), "DataTransferActivityProgress");
                WebApiManager webApiManager = WebApiManager.INSTANCE;
                webApiManager.setListener(activity);
                webApiManager.dataTransfer(code, new DataTransferResponseCallback(activity, code, (AnalyticsTracker) this.arg));
                return;
            }
            case 2: {
                // A brush row of the registration list: it becomes the selected row, and both the
                // old and the new row are redrawn with their radio state.
                app.jalvivo.BrushAdapter adapter = (app.jalvivo.BrushAdapter) this.target;
                app.jalvivo.BrushAdapter.BrushViewHolder holder = (app.jalvivo.BrushAdapter.BrushViewHolder) this.arg;
                int previous = adapter.selectedPosition;
                adapter.selectedPosition = holder.getAdapterPosition();
                adapter.buttonEnabled = true;
                adapter.notifyItemChanged(previous);
                adapter.notifyItemChanged(adapter.selectedPosition);
                return;
            }
            case 3: {
                // The shop link of a brush card opens the product page of that brush, if it has one.
                app.jalvivo.BrushCardAdapter adapter = (app.jalvivo.BrushCardAdapter) this.target;
                app.jalvivo.BrushCardAdapter.ViewHolder holder = (app.jalvivo.BrushCardAdapter.ViewHolder) this.arg;
                String url = app.jalvivo.BrushAdapter.getProductUrl(adapter.brushes.get(holder.getAdapterPosition()).getBrushNumber());
                if (url != null) {
                    adapter.context.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                }
                return;
            }
        }
    }
}
