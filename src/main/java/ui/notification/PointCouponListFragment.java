/*
 * onCreate logs a screen event, onCreateView binds the title and container views, and every
 * onResume shows progress, registers the fragment with WebApiManager and starts a new list
 * request. onCancelApi shows a notice with no buttons, cancels the job at once, and after three
 * seconds dismisses the notice and finishes the activity field if the notice is still showing.
 */
package ui.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import kotlinx.coroutines.Job;

/**
 * The coupon list screen. onResume() requests the list, and CouponListCallback2 fills coupons and
 * couponContainer.
 */
public class PointCouponListFragment extends ErrorDialogFragment implements WebApiManager.CancelAction {
	
	/**
	 * Created in the constructor, so it is never null; CouponListCallback2 clears and refills it
	 * on each response that has a body.
	 */
	public ArrayList<CouponItem> coupons;
	public TextView titleText;
	public LinearLayout couponContainer;
	/**
	 * The activity that onCancelApi finishes; it starts as null.
	 */
	public PointDisplayActivity activity = null;
	 
	/**
	 * Inner class, so the callback creates items with fragment.new CouponItem(); both fields hold
	 * display text.
	 */
	public final class CouponItem {
		public String code;
		public String timeText;
	}
	
	public PointCouponListFragment() {
		this.coupons = new ArrayList<CouponItem>();
	}
	
	@Override
	public final void onResume() {
		super.onResume();

		// Registration and request run in this order under the fragment's lock, so the listener is
		// set before getCouponList starts.
		synchronized (this) {
			// ProgressBarの表示
			this.showProgress(true);

			WebApiManager.INSTANCE.setListener(this);
			WebApiManager.INSTANCE.getCouponList(new CouponListCallback2(this));
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Logged once per creation, not on every resume.
	    AnalyticsTracker.getInstance(getContext()).logEvent("TRANS_DOLTZ_POINT_LIST","");
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		 View view = inflater.inflate(R.layout.fragment_point_list,container,false);
		 // The callback writes to titleText and couponContainer, so the response must arrive after
		 // onCreateView has run.
		 titleText = view.findViewById(R.id.point_title_text);
		 couponContainer = view.findViewById(R.id.point_coupon_container);

		 return view;

	}

	@Override
	public final void onCancelApi(Job cb) {
		try {
			AnalyticsTracker.getInstance(getContext()).logEvent("FB_NAME_API_CANCEL","");
			LayoutInflater inflater = requireActivity().getLayoutInflater();
			// All three buttons are hidden and the dialog is not cancelable, so the user cannot
			// close the notice; only the delayed runnable dismisses it.
			View view = inflater.inflate(R.layout.alert_dialog_layout, null);
			final Button btnPositive = view.findViewById(R.id.btn_positive);
			final Button btnNegative = view.findViewById(R.id.btn_negative);
			final Button btnClose = view.findViewById(R.id.btn_close);
			final TextView message = view.findViewById(R.id.txt_dialog_message);
			message.setText(getString(R.string.apiCommunicationCancel));
			btnPositive.setVisibility(View.GONE);
			btnNegative.setVisibility(View.GONE);
			btnClose.setVisibility(View.GONE);

			message.setTypeface(null, Typeface.BOLD);

			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setView(view);
			builder.setCancelable(false);
	
			final AlertDialog dialog = builder.create();
			dialog.show();
			final Handler handler = new Handler();
			// After 3000 ms the runnable acts only if the notice is still showing, then dismisses
			// it and finishes the activity.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
						PointCouponListFragment.this.activity.finish();
					}
				}
			}, 3000);
			// The job is cancelled as soon as the notice appears, not after the delay.
			cb.cancel(new CancellationException("API request was canceled"));
		} catch (Exception e) {
			// On any exception the job is still cancelled and the activity is finished at once,
			// without the notice.
			e.printStackTrace();
			cb.cancel(new CancellationException("API request was canceled"));
			this.activity.finish();
		}
	}
}
