/*
 * Base activity for screens that show dialogs. It keeps one loading dialog and one alert dialog in
 * fields, and both show methods refuse a second alert dialog while one exists. Alert dialogs are
 * built on the UI thread and cleared by their own dismiss listener. The loading dialog records its
 * start time so scheduleLoadingDismiss can keep it visible for at least 2.5 seconds. onStop
 * cancels the timer, and the final finish dismisses every dialog before the activity closes.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.core.DisconnectedRunnable;
import base.BaseActivity;

import java.util.Date;
import java.util.Objects;
import java.util.Timer;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

@SuppressLint("Registered")
public class DialogBaseActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * timer and pendingTask are only cleared here, by cancelTimer; this class does not create the
     * timer.
     */
    public Timer timer;
    public Runnable pendingTask;
    /**
     * showLoadingDialog replaces this dialog, and dismissLoadingDialog sets it to null after
     * dismissing one that is showing.
     */
    public AlertDialog loadingDialog = null;

    /**
     * This class does not create messageDialog; dismissMessageDialog and finish close it when it
     * is set.
     */
    public AlertDialog messageDialog = null;

    /**
     * When set, onBackPressed reads its two button visibility flags.
     */
    public HeaderWidget header = null;

    /**
     * True from onResume until onPause; it starts as true.
     */
    public boolean isResumed = true;
    /**
     * Non-null while a message or not-connected dialog exists; both show methods return early
     * while it is set, and its dismiss listener resets it.
     */
    public AlertDialog alertDialog = null;

    /**
     * Cancelled by cancelClickDelay before the delayed action is run right away.
     */
    public Timer clickDelayTimer = null;

    public View.OnClickListener dialogClickListener;

    /**
     * ローディングダイアログを表示した時刻。最短表示時間の判定に使う。
     */
    public Date loadingStartTime;
    /**
     * ローディングダイアログの破棄が要求済みであることを示すフラグ。
     */
    public boolean loadingDismissPending = false;


    /**
     * タイマーをキャンセルする。
     */
    public synchronized final void cancelTimer() {
        // Timer.cancel discards every scheduled task, and a cancelled Timer cannot be reused, so
        // later scheduling needs a new Timer.
        pendingTask = null;
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }



    @Override
    public void onStop() {
        super.onStop();
        // Stopping the screen cancels pending timer work.
        cancelTimer();
    }

    /**
     * showLoadingDialog :ローディングアニメーションの表示する
     *
     * @param msgResouse 表示するメッセージ
     */
    public final void showLoadingDialog(@StringRes final int msgResouse) {
        // A finishing activity gets no new dialog.
        if (isFinishing()) return;
        // Closing the previous dialog also resets loadingDismissPending, so an earlier dismiss
        // request does not block the next scheduleLoadingDismiss.
        dismissLoadingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogBaseActivity.this);
        LayoutInflater inflater = LayoutInflater.from(DialogBaseActivity.this);
        View customView = inflater.inflate(R.layout.dialog_loading, null);

        TextView textView = customView.findViewById(R.id.progressBar);
        textView.setText(msgResouse);
        // Back presses and outside taps cannot close it; only the dismiss methods can.
        builder.setCancelable(false);
        builder.setView(customView);
        loadingDialog = builder.create();
        loadingDialog.show();
        // 表示した時刻を記録（最短表示時間の判定に使う）
        loadingStartTime = new Date();

    }

    /**
     * closeボタン付きのメッセージダイアログを表示する。
     */
    public final void showMessageDialog(@StringRes final int msg, View.OnClickListener dialogClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one alert dialog at a time: if one exists, this call is dropped and its
                // listener is not stored.
                if (alertDialog != null) return;
                DialogBaseActivity.this.dialogClickListener = dialogClickListener;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);

                    //ボタン設定
                    Button btnPositive = dialogLayout.findViewById(R.id.btn_positive);
                    Button btnNegative = dialogLayout.findViewById(R.id.btn_negative);
                    Button btnClose = dialogLayout.findViewById(R.id.btn_close);
                    //メッセージ設定
                    TextView txtDialogMessage = dialogLayout.findViewById(R.id.txt_dialog_message);
                    txtDialogMessage.setText(msg);

                    //positive と negative のボタンは表示しない
                    btnPositive.setVisibility(View.GONE);
                    btnNegative.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                    btnClose.setText(R.string.btnClose);

                    //dialog生成
                    AlertDialog.Builder builder = new AlertDialog.Builder(DialogBaseActivity.this);
                    builder.setView(dialogLayout);
                    builder.setCancelable(false);

                    alertDialog = builder.create();
                    //closeボタン押下時の処理
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dismiss also fires the dismiss listener below, which resets the same
                            // fields.
                            alertDialog.dismiss();
                            alertDialog = null;
                            // 呼び出し元画面のリスナーへ通知
                            if (DialogBaseActivity.this.dialogClickListener != null) {
                                DialogBaseActivity.this.dialogClickListener.onClick(btnClose);
                            }
                        }
                    });

                    // Any dismissal, including the one in finish(), resets alertDialog and the
                    // listener, so the next show call can build a new dialog.
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertDialog = null;
                            DialogBaseActivity.this.dialogClickListener = null;
                        }
                    });

                    alertDialog.show();
                }
            }
        });
    }

    /**
     * 未接続時のエラーダイアログを表示する。OKボタンで画面を終了する。
     */
    public final void showNotConnectedDialog(View.OnClickListener dialogClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same single-dialog rule as showMessageDialog.
                if (alertDialog != null) return;
                DialogBaseActivity.this.dialogClickListener = dialogClickListener;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);

                    //ボタン設定
                    Button btnPositive = dialogLayout.findViewById(R.id.btn_positive);
                    Button btnNegative = dialogLayout.findViewById(R.id.btn_negative);
                    Button btnClose = dialogLayout.findViewById(R.id.btn_close);
                    //メッセージ設定
                    TextView txtDialogMessage = dialogLayout.findViewById(R.id.txt_dialog_message);
                    txtDialogMessage.setText(R.string.labelBleNotConnectDialogMessage);

                    //positive と negative のボタンは表示しない
                    btnPositive.setVisibility(View.GONE);
                    btnNegative.setVisibility(View.GONE);
                    btnClose.setVisibility(View.VISIBLE);
                    btnClose.setText(R.string.btnOK);

                    //dialog生成
                    AlertDialog.Builder builder = new AlertDialog.Builder(DialogBaseActivity.this);
                    builder.setView(dialogLayout);
                    builder.setCancelable(false);

                    alertDialog = builder.create();
                    //closeボタン押下時の処理
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The overridden finish() also dismisses alertDialog, so this dialog
                            // closes with the screen before the caller's listener is called.
                            DialogBaseActivity.this.finish();
                            // 呼び出し元画面のリスナーへ通知
                            if (DialogBaseActivity.this.dialogClickListener != null) {
                                DialogBaseActivity.this.dialogClickListener.onClick(btnClose);
                            }
                        }
                    });

                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertDialog = null;
                            DialogBaseActivity.this.dialogClickListener = null;
                        }
                    });

                    alertDialog.show();
                }
            }
        });
    }

    /**
     * ローディングダイアログを破棄する。
     */
    public final void dismissLoadingDialog() {
        loadingDismissPending = false;
        // Exceptions from dismissing are caught and discarded; the field is nulled only when the
        // dialog was showing.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * メッセージダイアログを破棄する。
     */
    public final void dismissMessageDialog() {
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
                messageDialog = null;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * ローディングダイアログを表示開始から最短2.5秒経過後に破棄する。
     * 表示中でない場合は破棄要求フラグのみ立てる。
     */
    public final void scheduleLoadingDismiss() {
        // With no showing loading dialog, only the flag is set and nothing is scheduled.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDismissPending = true;
            return;
        }
        // If a dismissal is already pending, repeated calls do nothing, so only one delayed task
        // is posted per dialog.
        if (loadingDismissPending) return;
        loadingDismissPending = true;
        long elapsedMs = 0;
        if (loadingStartTime != null) {
            long totalMs = 2500L;
            Objects.toString(loadingStartTime);
            new Date().toString();
            // elapsedMs holds the remaining time, 2500 minus the time shown: a dialog shown 1000
            // ms ago waits 1500 ms, and one shown 3000 ms ago gives -500, which is clamped to 0.
            // With no start time, the delay is 0.
            elapsedMs = totalMs - (new Date().getTime() - loadingStartTime.getTime());
            if (elapsedMs < 0) elapsedMs = 0;
        }
        final AlertDialog target = loadingDialog;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If showLoadingDialog replaced the dialog in the meantime, the delayed run does
                // nothing and the new dialog stays.
                if (loadingDialog == target) {
                    dismissLoadingDialog();
                }
            }
        }, elapsedMs);
    }

    @Override
    public void onBackPressed() {
        // With no header, the check is skipped and back works as usual.
        try {
            // ヘッダーのボタンがどちらも非表示の場合は戻る操作を無視する
            if (header != null && !header.menuBtnVisible && !header.backBtnVisible) {
                return;
            }
        } catch (Exception e) {
            // 例外時はそのまま戻る
        }
        super.onBackPressed();
    }

    public void cancelClickDelay(View button) {
        // The pending delayed click action is cancelled, and the same DisconnectedRunnable(button,
        // 9) that ClickDelayTimerTask posts is run on the UI thread immediately.
        if(clickDelayTimer != null){
            clickDelayTimer.cancel();
        }
        runOnUiThread(new DisconnectedRunnable(button, 9));
    }




    @Override
    public final void finish() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            dismissLoadingDialog();
            dismissMessageDialog();
        } catch (final Exception e) {
            e.getLocalizedMessage();
        } finally {
            super.finish();
        }
    }
}
