/*
 * Handles the coupon-list response for PointCouponListFragment. onSuccess rebuilds the fragment's
 * coupons list from the body, formatting each expiry, then picks the title from the activity's
 * isActive flag, rebuilds couponContainer with one inflated row per coupon and hides progress.
 * onFailure and onError hide progress and show an error dialog chosen by the cause.
 */
package ui.notification;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.panasonic.oraldoltz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Coupon;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes;

public final class CouponListCallback2
	implements WebApiManager.ResponseCallback<GetCouponRes> {

	public final PointCouponListFragment fragment;

	public CouponListCallback2(PointCouponListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Response<GetCouponRes> apiResponse) {
		// With a null body the old coupons stay and are rendered again below.
		GetCouponRes res = apiResponse.body();
		if (null != res) {
			// Cleared first so that the repeated requests from onResume replace the list rather
			// than append to it.
			this.fragment.coupons.clear();
			List<Coupon> list = res.getCoupons();
			for (int i = 0; i < list.size(); i++) {
				PointCouponListFragment.CouponItem item = this.fragment.new CouponItem();
				item.code = (list.get(i)).getCouponCode();
				// The value is passed to new Date, which reads it as milliseconds since the epoch.
				long date = (list.get(i)).component2();
				// Uses the default locale and time zone. A normal result is 11 characters: a
				// four-digit year, a two-digit month and day, and three unit characters; anything
				// shorter gets the all-zero text.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
				String dateString = formatter.format(new Date(date));
				if (dateString.length() < 11) {
					item.timeText = "有効期限：0000年00月00日";
				} else {
					item.timeText = "有効期限：" + dateString;
				}
				this.fragment.coupons.add(item);
				int size = this.fragment.coupons.size();
			} 
		}
		ArrayList<PointCouponListFragment.CouponItem> coupons = this.fragment.coupons;
		PointDisplayActivity activity = (PointDisplayActivity)this.fragment.getActivity();
		// A detached fragment returns here before any view work, and progress stays shown.
		if (null == activity) {
			return;
		}
		// isActive is true after a coupon exchange in CouponExchangeDialog, which selects
		// pointCouponTitle.
		if (activity.isActive) {
			this.fragment.titleText.setText(R.string.pointCouponTitle);
		} else {
			this.fragment.titleText.setText(R.string.pointCouponHead);
		} 
		// Old rows are removed before new ones are added, so an empty list leaves the container
		// blank.
		this.fragment.couponContainer.removeAllViews();
		if (null != coupons && coupons.size() > 0) {
			Activity currentActivity = this.fragment.getActivity();
			LayoutInflater inflater = (LayoutInflater)currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < coupons.size(); i++) {
				// Rows are tagged "tag0", "tag1" and so on, in list order.
				String keyString = "tag" + i;
				ConstraintLayout pointItem = (ConstraintLayout)inflater.inflate(R.layout.coupon_code, null);
				pointItem.setTag(keyString);
				TextView couponCode = pointItem.findViewById(R.id.point_brush_point);
				TextView couponTime = pointItem.findViewById(R.id.point_coupon_time);
				TextView couponAttention = pointItem.findViewById(R.id.point_coupon_attention);
				couponCode.setText(((PointCouponListFragment.CouponItem)coupons.get(i)).code);
				couponTime.setText(((PointCouponListFragment.CouponItem)coupons.get(i)).timeText);
				couponAttention.setText(R.string.pointCouponAttension);
				this.fragment.couponContainer.addView(pointItem);
			} 
		} 
		// Progress is hidden only after all rows are built.
		this.fragment.showProgress(false);
	}

	@Override
	public void onFailure(CommonErrorRes res) {
		// ProgressBarを非表示にする。
		this.fragment.showProgress(false);

		// The click listener has an empty body.
		this.fragment.showErrorDialog(R.string.popupError4, new ListFailureClickListener());
	}

	@Override
	public void onError(Throwable error) {
		// ProgressBarを非表示にする。
		this.fragment.showProgress(false);

		// TLS通信エラーの場合。
		if (error instanceof SSLHandshakeException) {
			this.fragment.showErrorDialog(R.string.popupError8, new ListHandshakeClickListener());
			return;
		}

		// その他の原因は全てネットワーク接続エラーと見なす。
		this.fragment.showErrorDialog(R.string.pointNetworkUnavailable, new ListNetworkClickListener());
	}
}
