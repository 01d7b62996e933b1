/*
 * Shows a confirmation dialog for exchanging points for a coupon and, on confirm, issues the
 * coupon through WebApiManager. run() inflates alert_dialog_layout on the fragment's activity,
 * fills the message with the three point values and wires the buttons. Confirm dismisses the
 * dialog, shows progress and calls issueCoupon. Success switches the host PointDisplayActivity to
 * its coupon fragment and logs an event; failure and error hide progress and show an error dialog.
 * Cancel only dismisses the dialog.
 */
package ui.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostCouponRes;

public final class CouponExchangeDialog
	implements Runnable {

	/**
	 * The fragment that hosts the dialog and receives progress, listener registration and error
	 * dialogs; run() requires getActivity() to be non-null.
	 */
	public final PointExchangeFragment	fragment;

	/**
	 * The three point values are fixed at construction and only feed the confirmation text.
	 */
	public final int heldPoint;

	public final int remainingPoint;

	public final int exchangePoint;

	public CouponExchangeDialog(
		PointExchangeFragment fragment,
		int heldPoint,
		int remainingPoint,
		int exchangePoint)
	{
		this.fragment = fragment;
		this.heldPoint = heldPoint;
		this.remainingPoint = remainingPoint;
		this.exchangePoint = exchangePoint;
	}

	@Override
	public final void run() {
		// If the system returns no inflater, run() does nothing and no dialog appears.
		LayoutInflater inflater = (LayoutInflater)this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != inflater) {
			View viewWidget = inflater.inflate(R.layout.alert_dialog_layout, null);
			final Button btnPositive = viewWidget.findViewById(R.id.btn_positive);
			Button btnNegative = viewWidget.findViewById(R.id.btn_negative);
			Button btnClose = viewWidget.findViewById(R.id.btn_close);
			TextView message = viewWidget.findViewById(R.id.txt_dialog_message);

			// The argument order must match the placeholders in pointExchangeCouponConfirm: held,
			// then remaining, then exchanged.
			String pointExchangeCouponConfirm = String.format(
					this.fragment.getActivity().getString(R.string.pointExchangeCouponConfirm),
					Integer.valueOf(this.heldPoint),
					Integer.valueOf(this.remainingPoint),
					Integer.valueOf(this.exchangePoint));
			message.setText(pointExchangeCouponConfirm);

			// Confirm and cancel are shown and close is hidden, so close's label has no visible
			// effect.
			btnPositive.setVisibility(View.VISIBLE);
			btnNegative.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
			btnClose.setText(R.string.btnOK);

			// Not cancelable: back and outside touches do not close it, so only the two buttons
			// do.
			final AlertDialog dialog = new AlertDialog.Builder(this.fragment.getActivity())
					.setView(viewWidget)
					.setCancelable(false)
					.create();

			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the confirmation before the request starts; progress then stays on
					// until one of the three callbacks hides it.
					dialog.dismiss();
					CouponExchangeDialog.this.fragment.showProgress(true);
					// Registers the fragment, which implements WebApiManager.CancelAction, as the
					// listener before the coupon request is issued.
					WebApiManager.INSTANCE.setListener(CouponExchangeDialog.this.fragment);
					WebApiManager.INSTANCE.issueCoupon(new WebApiManager.ResponseCallback<PostCouponRes>() {

						@Override
						public void onSuccess(Response<PostCouponRes> apiResponse) {
							CouponExchangeDialog.this.fragment.showProgress(false);
							// The cast requires the host activity to be PointDisplayActivity.
							// isActive is set before showFragment so that CouponListCallback2
							// chooses pointCouponTitle rather than pointCouponHead.
							PointDisplayActivity activity = (PointDisplayActivity)CouponExchangeDialog.this.fragment.getActivity();
							activity.isActive = true;
							activity.showFragment(activity.pointCouponFragment, "android:switcher:2131298050:4");
							// The exchange event is logged only when the coupon was issued.
							AnalyticsTracker.getInstance(CouponExchangeDialog.this.fragment.getContext()).logEvent("USE_DOLTZ_POINT_EXCHANGE", "");
						}

						@Override
						public void onFailure(CommonErrorRes commonErrorRes) {
							CouponExchangeDialog.this.fragment.showProgress(false);
							// A server error response gets popupError4, and the click listener has
							// an empty body.
							CouponExchangeDialog.this.fragment.showErrorDialog(R.string.popupError4, new CouponFailureClickListener());
						}

						@Override
						public void onError(Throwable error) {
							CouponExchangeDialog.this.fragment.showProgress(false);

							// TLS通信エラーの場合。
							if (error instanceof SSLHandshakeException) {
								CouponExchangeDialog.this.fragment.showErrorDialog(R.string.popupError8, new HandshakeErrorClickListener());
								return;
							}

							// その他の原因は全てネットワーク接続エラーと見なす。
							CouponExchangeDialog.this.fragment.showErrorDialog(R.string.pointNetworkUnavailable, new NetworkErrorClickListener());
						}
					});

				}});
			// Cancel dismisses the dialog without any request.
			btnNegative.setOnClickListener(new DismissClickListener(dialog));

			// The dismiss listener does nothing, so closing the dialog has no further effect.
			dialog.setOnDismissListener(new EmptyDismissListener());
			dialog.show();
		}
	}
}
