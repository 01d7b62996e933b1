/*
 * Shows the result of a brush check passed in through the launching Intent, offers a follow-up
 * prompt or loads brush management data, and posts the check result to the server. onCreate fills
 * the text and image views from extras, then reads a shared-preferences flag to choose between an
 * inline prompt built by showResultDialog and a brush-management request. The activity registers
 * itself with WebApiManager before each request, so the manager can call onCancelApi. onCancelApi
 * shows a timed notice, cancels the running Job and closes the screen.
 */
package jp.zennolor.teeth.doltz.activity;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import app.brushing.InductionStore;
import app.brushing.NotificationStore;

import kotlinx.coroutines.Job;

import com.panasonic.oraldoltz.R;

import app.listeners.BrushCheckFinishListener;
import app.listeners.BrushCheckResultCallback;
import app.listeners.BrushManagementCallback;
import app.listeners.BrushStartDateClickListener;
import app.listeners.DialogBaseActivity;

import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import ui.notification.ProgressDialogFragment;

/**
 * Implementing WebApiManager.CancelAction lets this activity be passed to
 * WebApiManager.INSTANCE.setListener as the receiver of onCancelApi.
 */
public class BrushCheckResultActivity extends DialogBaseActivity implements WebApiManager.CancelAction {
    public AlertDialog alertDialog = null;

    public android.app.AlertDialog datePickerDialog = null;


    /**
     * Static, so every instance of this activity shares these two stores; nothing in this class
     * assigns them.
     */
    public static InductionStore inductionStore;
    public static NotificationStore notificationStore;

    public androidx.appcompat.app.AlertDialog pendingDialog = null;

    /**
     * Filled from the DONE_RES_BRUSH_TYPE_YOUR_DOLTZ extra and matched against the saved brush
     * selection in onCreate.
     */
    public String jalviVoType = null;

    /**
     * Holds BRUSH_CHECK_DONE_RES_INTEGER from the Intent, or 0 when that extra is absent.
     */
    public int brushCheckResult = 0;

    public androidx.appcompat.app.AlertDialog currentDialog = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_check_result);

        // These defaults remain only when getIntent returns null; otherwise getStringExtra yields
        // null for a missing extra.
        String doneResBrushType = "";
        String brushCheckDoneResString = "";
        int brushCheckDoneImageId = 0;

        Intent intent = getIntent();
        if (intent != null) {
            brushCheckDoneResString = intent.getStringExtra("BRUSH_CHECK_DONE_RES_STRING");
            brushCheckDoneImageId = intent.getIntExtra("BRUSH_CHECK_DONE_IMAGE_ID", 0);
            doneResBrushType = intent.getStringExtra("DONE_RES_BRUSH_TYPE");
            jalviVoType = intent.getStringExtra("DONE_RES_BRUSH_TYPE_YOUR_DOLTZ");
        }

        findViewById(R.id.layout_check_done);

        TextView doneText = (TextView) findViewById(R.id.brush_done_text);
        doneText.setText(brushCheckDoneResString);

        TextView detailText = (TextView) findViewById(R.id.brush_check_detail);
        detailText.setText(doneResBrushType);

        View button = findViewById(R.id.bottom_button);
        button.setVisibility(View.VISIBLE);

        ImageView imageView = (ImageView) findViewById(R.id.brush_result_image);
        imageView.setImageResource(brushCheckDoneImageId);

        //共有Preferencesを読み出す
        SharedPreferences settings = getSharedPreferences("PrefsFile", 0);

        // Read from the private "PrefsFile" store. The flag defaults to false when it was never
        // written, so the else branch sends the brush-management request.
        boolean jalviVoAction = settings.getBoolean("TRANSITION_YOUR_DOLTZ", false);
        if(jalviVoAction){
            String selectBrushType = settings.getString("TRANSITION_SELECT_BRUSH","");

            // Substring test: the prompt counts as already matched when the selected brush type
            // appears anywhere inside jalviVoType, not only when the two are equal.
            if(jalviVoType.contains(selectBrushType)){
                String positiveButtonString = getString(R.string.btnOK);
                String negativeButtonString = getString(R.string.btnCancel);
                String message_1 = getString(R.string.brush_checker_from_jalvivo_induction_already);
                // Status 3 goes to BrushStartDateClickListener on the OK button, with Cancel also
                // shown.
                int alertStatus = 3;
                showResultDialog(positiveButtonString, negativeButtonString, message_1, alertStatus);
            }else{
                String positiveButtonString = getString(R.string.buttonOk);
                String message_1 = getString(R.string.brush_checker_from_jalvivo_induction_bad);
                String negativeButtonString = null;
                // Status 4 with a null negative label makes showResultDialog hide the Cancel
                // button, so only OK remains.
                int alertStatus = 4;
                showResultDialog(positiveButtonString, negativeButtonString, message_1, alertStatus);
            }
        }else{
            // The progress dialog and this activity are both handed to BrushManagementCallback.
            // setListener runs first so a cancel during this request reaches this activity.
            final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getSupportFragmentManager(), "BrushCheckResultActivityDialog");
            WebApiManager.INSTANCE.setListener(BrushCheckResultActivity.this);
            WebApiManager.INSTANCE.getBrushManagement(new BrushManagementCallback(BrushCheckResultActivity.this, progressDialogFragment));
        }
        HeaderWidget header = findViewById(R.id.brush_check_header);

        // Headerのイベント設定
        // バックボタン
        ImageView backButton = header.findViewById(R.id.btn_back);

        // Backbuttonの動作設定
        backButton.setOnClickListener(new BrushCheckFinishListener(this));

        // ブラッシング結果送信処理
        if (intent != null) {
            // This block runs whenever the Intent exists, whichever branch ran above. On the
            // server path a second progress dialog with the same tag is shown for the post.
            final String brushCheckDoneSelectType = intent.getStringExtra("DONE_RES_BRUSH_TYPE_YOUR_DOLTZ");
            final int brushCheckDoneResInteger = intent.getIntExtra("BRUSH_CHECK_DONE_RES_INTEGER", 0);

            final ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(getSupportFragmentManager(), "BrushCheckResultActivityDialog");
            // Re-registered before postCheckBrush so the cancel callback is in place for this
            // request too.
            WebApiManager.INSTANCE.setListener(BrushCheckResultActivity.this);

            WebApiManager.INSTANCE.postCheckBrush(brushCheckDoneSelectType, brushCheckDoneResInteger, new BrushCheckResultCallback(BrushCheckResultActivity.this, progressDialogFragment));

            intent.getStringExtra("DONE_RES_BRUSH_TYPE_SERVER");
            // Same extra and default as brushCheckResultInteger above, so the field matches the
            // value just posted.
            brushCheckResult = intent.getIntExtra("BRUSH_CHECK_DONE_RES_INTEGER", 0);
        }


        // ロギング
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_RESULT", "");
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCancelApi (final Job callback) {

        // 途中でキャンセルした時の処理
        try {
            // ロギング
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "");
            // The notice reuses the shared alert layout with all three buttons hidden, so the user
            // cannot dismiss it and only the timer below closes it.
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
            Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
            Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
            Button closeButton = (Button) dialogView.findViewById(R.id.btn_close);
            TextView messageView = (TextView) dialogView.findViewById(R.id.txt_dialog_message);
            messageView.setText(getString(R.string.apiCommunicationCancel));
            positiveButton.setVisibility(Button.GONE);
            negativeButton.setVisibility(Button.GONE);
            closeButton.setVisibility(Button.GONE);
            messageView.setTypeface(null, Typeface.BOLD);
            // ダイアログ生成
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dialogView.getContext());
            builder.setView(dialogView);
            // Non-cancelable, so back or an outside tap cannot remove it before the delayed
            // finish.
            builder.setCancelable(false);
            final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Handlerを使って3秒後に自動的にダイアログを消し戻る
            Handler handler = new Handler();
            // The Handler is built on the calling thread's looper, so the runnable runs there
            // after 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity finishes only if the notice is still showing; if it was already
                    // dismissed, the delayed task does nothing.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();

                        // 閉じる
                        BrushCheckResultActivity.this.finish();
                    }
                }
            }, 3000L);
            // The request's Job is cancelled after the notice is on screen, with a
            // CancellationException carrying a fixed message.
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            // Any failure while building the notice skips the 3-second wait and closes the
            // activity at once.
            e.printStackTrace();
            BrushCheckResultActivity.this.finish();
        }
    }

    /**
     * Puts the prompt inline in the bottom_button container instead of opening a window.
     * alertStatus is forwarded unchanged to the OK listener.
     */
    public final void showResultDialog (String positiveButtonString, String negativeButtonString, String message_1, int alertStatus){

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.your_doltz_dialog, null);
        LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_button);
        // Clearing the container first means a repeat call replaces the earlier prompt instead of
        // stacking a second one.
        layout.removeAllViews();
        layout.addView(dialogView);
        Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
        Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
        TextView viewTitle = (TextView) dialogView.findViewById(R.id.invitation_title);
        TextView message = (TextView) dialogView.findViewById(R.id.message1);

        positiveButton.setText(positiveButtonString);
        negativeButton.setText(negativeButtonString);
        message.setText(message_1);
        viewTitle.setVisibility(View.GONE);
        message.setGravity(Gravity.START);
        positiveButton.setVisibility(Button.VISIBLE);
        // A null label is the signal for a one-button prompt. For example, status 4 from onCreate
        // shows only OK.
        if(negativeButtonString != null){
            negativeButton.setVisibility(Button.VISIBLE);
        }else{
            negativeButton.setVisibility(Button.GONE);
        }
        positiveButton.setOnClickListener(new BrushStartDateClickListener(BrushCheckResultActivity.this, alertStatus));

        // The negative button always gets the finish listener, even when it is hidden.
        negativeButton.setOnClickListener(new BrushCheckFinishListener(BrushCheckResultActivity.this));
    }
}
