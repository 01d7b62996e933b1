/*
 * Builds non-cancelable AlertDialogs from inflated layouts, one for point rewards and one for Web
 * API errors. createPointGetDialog decides between a points-remaining dialog and a full-points
 * dialog and passes both to createCouponPointDialog, which fills the title, text, image and
 * optional point fields and shows only the close button. Both builders return null when the
 * activity gives no layout inflater. Callers get the dialog unshown and must check for null before
 * calling show.
 */
package app.input;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;

public final class DialogFactory {

    /**
     * お届けポイントの獲得情報を表示するダイアログを生成します
     *
     * @param activity クーポン/ポイント通知ダイアログの呼び出し元activity
     * @param message  ダイアログに表示するタイトル
     * @param detail   ダイアログに表示するテキスト
     * @param getImage お届けポイント表示画像のID
     * @param getPoint お届けポイントの獲得ポイント
     * @param pointNum お届けポイント数
     */
    public static AlertDialog createCouponPointDialog(
            final Activity activity,
            final int message,
            final String detail,
            final int getImage,
            final String getPoint,
            final String pointNum) {

        // getSystemService can return null; the method then returns null instead of a dialog.
        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }

        View dialogView = inflater.inflate(R.layout.coupon_point_dialog, null);

        Button positive = (Button) dialogView.findViewById(R.id.btn_positive);
        Button negative = (Button) dialogView.findViewById(R.id.btn_negative);
        Button dismiss = (Button) dialogView.findViewById(R.id.btn_close);

        TextView txt_dialog_message = (TextView) dialogView.findViewById(R.id.txt_dialog_message);
        // message is a string resource id, so setText(int) looks up the text in the activity's
        // resources.
        txt_dialog_message.setText(message);
        TextView txt_dialog_detail = (TextView) dialogView.findViewById(R.id.txt_dialog_detail);
        txt_dialog_detail.setText(detail);
        ImageView point_get_icon = (ImageView) dialogView.findViewById(R.id.point_get_image);
        point_get_icon.setImageResource(getImage);

        TextView point_value = (TextView) dialogView.findViewById(R.id.point_value_text);
        // A null getPoint hides the earned-points value together with its unit and change texts;
        // createPointGetDialog passes null in the full-points case.
        if (getPoint != null) {
            point_value.setText(getPoint);
        } else {
            // get point is not set
            point_value.setVisibility(View.GONE);
            TextView point_value_bg = (TextView) dialogView.findViewById(R.id.point_value_unit);
            point_value_bg.setVisibility(View.GONE);
            TextView change_texts = (TextView) dialogView.findViewById(R.id.txt_dialog_change);
            change_texts.setVisibility(View.GONE);
        }

        TextView pointNum_textview = (TextView) dialogView.findViewById(R.id.txt_dialog_point);
        // A null pointNum hides the point count and its unit label.
        if (pointNum != null) {
            pointNum_textview.setText(pointNum);
        } else {
            pointNum_textview.setVisibility(View.GONE);
            TextView pointNum_value = (TextView) dialogView.findViewById(R.id.txt_dialog_unit);
            pointNum_value.setVisibility(View.GONE);
        }

        // The layout's positive and negative buttons are always hidden, so close is the only
        // button shown.
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        dismiss.setVisibility(View.VISIBLE);
        dismiss.setText(R.string.btnClose);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // With cancelable off, the back key and touches outside do not dismiss the dialog; only
        // the close button listener does.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The listener refers to the created dialog, so it can only be attached after
        // builder.create().
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shows message in the error layout; the close button dismisses the dialog and, only when the
     * caller is a JalviVoActivity, also finishes that activity.
     */
    public static AlertDialog createWebApiErrorDialog(
            Activity activity,
            String message) {

        LayoutInflater inflater =
                (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }

        View dialogView = inflater.inflate(R.layout.dialog_web_api_error, null);
        TextView txt_dialog_message =
                (TextView) dialogView.findViewById(R.id.txt_dialog_message);
        txt_dialog_message.setText(message);
        Button dismiss = (Button) dialogView.findViewById(R.id.btn_close);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        final Activity owner = activity;
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (owner instanceof JalviVoActivity) {
                    owner.finish();
                }
            }
        });

        return dialog;
    }

    /**
     * ポイント獲得ダイアログを返却します。
     * @param activity ポイント獲得ダイアログの呼び出し元activity
     * @param totalPoint 所持ポイント数
     * @param getPoint 獲得ポイント
     * @param capacityPoint 満タン時のポイント数
     * @return ダイアログ
     */
    public static AlertDialog createPointGetDialog(
            final Activity activity,
            final int totalPoint,
            final int getPoint,
            final int capacityPoint) {
        // Formatting with "%s" returns the looked-up string unchanged.
        String msg_point_need = String.format("%s", activity.getString(R.string.pointGetNeed));

        // Example: totalPoint 7 and capacityPoint 10 give RemainPoint 3, so the dialog shows
        // getPoint as earned and 3 as still needed. totalPoint 10 or 12 takes the else branch.
        if (totalPoint < capacityPoint) {
            // 満杯に満たなかった場合

            // 合計ポイント数とポイント交換ポイント数の差分を表示
            int RemainPoint = capacityPoint - totalPoint;
            return createCouponPointDialog(
                    activity,
                    R.string.pointGetTitle,
                    msg_point_need,
                    R.drawable.illust_pointget_popup,
                    Integer.valueOf(getPoint).toString(),
                    Integer.valueOf(RemainPoint).toString());
        } else {
            // 満杯の場合
            String msg_point_congrats = activity.getString(R.string.pointCongratsMessage, totalPoint);
            // Both point strings are null here, so createCouponPointDialog hides every point field
            // and the message carries totalPoint through the format argument.
            return createCouponPointDialog(
                    activity,
                    R.string.pointCongratsTitle,
                    msg_point_congrats,
                    R.drawable.illust_pointget,
                    null,
                    null);
        }
    }
}
