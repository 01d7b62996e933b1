/*
 * The point exchange screen logs a screen event and reads the cached exchange point on creation,
 * and fills the detail text when its view is built. onCancelApi shows a non-cancelable notice with
 * every button hidden and cancels the job at once. After 3000 ms a posted runnable dismisses the
 * notice if it is still showing, and finishes the activity only when the fragment still has one.
 */
package ui.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.util.concurrent.CancellationException;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import kotlinx.coroutines.Job;

/**
 * The point exchange screen. On API cancel it shows a notice and calls finish() on getActivity() after three
 * seconds.
 */
public class PointExchangeFragment extends ErrorDialogFragment implements WebApiManager.CancelAction {
	
	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getCacheData() is dereferenced directly, so the cache must exist when the fragment is
		// created.
		int totalpoint = WebApiManager.INSTANCE.getCacheData().getExchangePoint();
		if (totalpoint >= 0){
			Integer point = totalpoint;			
		}
		
		AnalyticsTracker.getInstance(getContext()).logEvent("TRANS_DOLTZ_POINT_EXCHANGE","");	
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		 View view = inflater.inflate(R.layout.fragment_point_exchange,container,false);
		 TextView detailText = view.findViewById(R.id.point_detail_text);
		 
		 // String.format gets no arguments, so the text may hold escapes such as %% but no
		 // argument placeholders, or formatting throws.
		 String detail = String.format(getString(R.string.pointExchangeDetailText));
		 detailText.setText(detail);

		 return view;		 
	}

	@Override
	public final void onCancelApi(Job cb) {
		try {
			AnalyticsTracker.getInstance(getContext()).logEvent("FB_NAME_API_CANCEL","");
			// Every step is inside the try. Any exception skips the notice and calls finish() on
			// getActivity() at once.
			LayoutInflater inflater = requireActivity().getLayoutInflater();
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

			// The builder uses the context of the view inflated from requireActivity()'s inflater.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setView(view);
			builder.setCancelable(false);
	
			final AlertDialog dialog = builder.create();
			dialog.show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (dialog.isShowing()) {
						dialog.dismiss();
						// The fragment may have lost its activity during the three seconds, so the
						// activity is checked before finish().
						if (PointExchangeFragment.this.getActivity() != null) {
							PointExchangeFragment.this.getActivity().finish();
						}
					}
				}
			}, 3000);
			// The job is cancelled right after the notice is shown; the delayed runnable does not
			// depend on it.
			cb.cancel(new CancellationException("API request was canceled"));
		} catch (Exception e) {
			e.printStackTrace();
			cb.cancel(new CancellationException("API request was canceled"));
			// A detached fragment skips finish().
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}
}
