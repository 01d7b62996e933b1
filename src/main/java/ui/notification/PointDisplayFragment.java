/*
 * Drives the point card screen from values in WebApiManager's cache. Unless an error dialog is up,
 * onResume starts the point and coupon requests while couponCount is null and redraws at once.
 * CouponListCallback later stores the count and redraws again. refreshPointViews sets the balance
 * text and link visibility, then calls updatePointCard for the card image and texts. Both click
 * handlers register the fragment with WebApiManager before their request, and onCancelApi answers
 * a cancel with a timed notice and by finishing the host activity.
 */
package ui.notification;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.panasonic.oraldoltz.R;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLHandshakeException;

import analytics.AnalyticsTracker;
import kotlinx.coroutines.Job;
import androidx.core.content.ContextCompat;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.AwardCondition;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointConditionRes;
import util.DateUtil;

/**
 * Shows the cached point balance and card image, and opens the award-conditions or coupon screens.
 * onResume() reloads points and coupons while couponCount is null.
 */
public class PointDisplayFragment extends ErrorDialogFragment implements WebApiManager.CancelAction {

    /**
     * These are bound in onCreateView, and refreshPointViews and updatePointCard write to them, so
     * both methods may only run once the view exists.
     */
    public TextView remainingPointText, pointValueText, detailText, congratsMessage, unitText, cardDetailText;
    /**
     * Underlined link that requests the coupon list; an empty response hides it directly.
     */
    public TextView pointListButton;
    public ImageView cardImage;
    /**
     * Null means coupons are not loaded. onResume() refetches only while it is null, and
     * refreshPointViews shows the list button only when it is above zero.
     */
    public Integer couponCount = null;
    /**
     * onCancelApi calls finish() on this reference, both from its timer and from its exception
     * path.
     */
    public PointDisplayActivity activity = null;

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View view = paramLayoutInflater.inflate(R.layout.fragment_point_display, paramViewGroup, false);
        // The collect button fetches award conditions and, when there are any, opens
        // PointHowToFragment with them as arguments.
        Button button = (Button) view.findViewById(R.id.point_collect_button);
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View param1View) {
                PointDisplayFragment.this.showProgress(true);
                // The fragment, as a WebApiManager.CancelAction, is registered with WebApiManager
                // before the request, as it is before every request this class starts.
                WebApiManager.INSTANCE.setListener(PointDisplayFragment.this);
                WebApiManager.INSTANCE.getPointCondition(new WebApiManager.ResponseCallback<GetPointConditionRes>() {

                    public void onError(Throwable param2Throwable) {
                        PointDisplayFragment.this.showProgress(false);
                        // SSL handshake failures get their own message; any other throwable is
                        // shown as the network being unavailable.
                        if (param2Throwable instanceof SSLHandshakeException) {
                            PointDisplayFragment.this.showErrorDialog(R.string.popupError8, new SslErrorDismissListener());
                        } else {
                            PointDisplayFragment.this.showErrorDialog(R.string.pointNetworkUnavailable, new NetworkErrorDismissListener());
                        }
                    }

                    public void onFailure(CommonErrorRes param2CommonErrorRes) {
                        PointDisplayFragment.this.showProgress(false);
                        PointDisplayFragment.this.showErrorDialog(R.string.popupError4, new FailureDismissListener());
                    }

                    public void onSuccess(Response<GetPointConditionRes> param2ApiResponse) {
                        final GetPointConditionRes data = param2ApiResponse.body();
                        // Progress is hidden before the body check, so a null body ends with no
                        // dialog and no navigation.
                        PointDisplayFragment.this.showProgress(false);
                        if (data != null) {
                            if (data.getAwardConditions().size() > 0) {
                                // When getActivity() returns null, the conditions are dropped without any
                                // message.
                                if (PointDisplayFragment.this.getActivity() != null) {
                                    PointDisplayActivity pointDisplayActivity = (PointDisplayActivity) PointDisplayFragment.this.getActivity();
                                    List<AwardCondition> awardConditions = data.getAwardConditions();
                                    Objects.requireNonNull(pointDisplayActivity);
                                    Fragment conditionFragment = new PointHowToFragment();
                                    Bundle bundle = new Bundle();
                                    // The cast needs the response's List to be Serializable; any
                                    // other List throws ClassCastException here.
                                    bundle.putSerializable("AwardConditionKey", (Serializable) awardConditions);
                                    conditionFragment.setArguments(bundle);
                                    pointDisplayActivity.showFragment(conditionFragment, "android:switcher:2131298050:3");
                                }
                            } else {
                                // An empty condition list shows the no-information dialog instead
                                // of opening the conditions screen.
                                PointDisplayFragment.this.showErrorDialog(R.string.pointDisplayNoneInfo, new NoneInfoDismissListener());
                            }
                        }
                    }
                });
            }
        });
        TextView textView = view.findViewById(R.id.point_list_button);
        this.pointListButton = textView;
        // 8 is Paint.UNDERLINE_TEXT_FLAG, and setPaintFlags replaces the view's whole flag set, so
        // only underlining stays on.
        textView.setPaintFlags(8);
        this.pointListButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View param1View) {
                PointDisplayFragment.this.showProgress(true);
                WebApiManager.INSTANCE.setListener(PointDisplayFragment.this);
                WebApiManager.INSTANCE.getCouponList(new WebApiManager.ResponseCallback<GetCouponRes>() {

                    // This is the same error split as the collect button, using coupon-specific
                    // listeners.
                    public void onError(Throwable param2Throwable) {
                        PointDisplayFragment.this.showProgress(false);
                        if (param2Throwable instanceof SSLHandshakeException) {
                            PointDisplayFragment.this.showErrorDialog(R.string.popupError8, new CouponSslDismissListener());
                        } else {
                            PointDisplayFragment.this.showErrorDialog(R.string.pointNetworkUnavailable, new CouponNetworkDismissListener());
                        }
                    }

                    public void onFailure(CommonErrorRes param2CommonErrorRes) {
                        PointDisplayFragment.this.showProgress(false);
                        PointDisplayFragment.this.showErrorDialog(R.string.popupError4, new CouponFailureDismissListener());
                    }

                    public void onSuccess(Response<GetCouponRes> param2ApiResponse) {
                        PointDisplayFragment.this.showProgress(false);
                        GetCouponRes getCouponRes = param2ApiResponse.body();
                        if (getCouponRes != null) {
                            // A non-empty list resets couponCount to null, so the next onResume() call
                            // fetches points and coupons again.
                            if (getCouponRes.getCoupons().size() > 0) {
                                PointDisplayFragment.this.couponCount = null;
                                // Navigation happens only while the fragment is attached, but
                                // couponCount has already been reset, so a detached fragment still
                                // reloads on its next resume.
                                if (PointDisplayFragment.this.getActivity() != null) {
                                    PointDisplayActivity pointDisplayActivity = (PointDisplayActivity) PointDisplayFragment.this.getActivity();
                                    pointDisplayActivity.fromExchange = false;
                                    pointDisplayActivity.showFragment(pointDisplayActivity.pointCouponFragment, "android:switcher:2131298050:4");
                                }
                            } else {
                                // couponCount keeps its stored value, so a later refreshPointViews
                                // sets the link visibility from that count again.
                                PointDisplayFragment.this.pointListButton.setVisibility(View.INVISIBLE);
                                PointDisplayFragment.this.showErrorDialog(R.string.pointNoneCoupon, new NoneCouponDismissListener());
                            }
                        }
                    }
                });
            }
        });
        // Every view bound here is written by refreshPointViews or updatePointCard.
        this.remainingPointText = (TextView) view.findViewById(R.id.txt_dialog_point);
        this.pointValueText = (TextView) view.findViewById(R.id.point_value_text);
        this.detailText = (TextView) view.findViewById(R.id.point_detail_text);
        this.cardImage = (ImageView) view.findViewById(R.id.point_card_image);
        this.congratsMessage = (TextView) view.findViewById(R.id.point_congrats_message);
        this.unitText = (TextView) view.findViewById(R.id.txt_dialog_unit);
        this.cardDetailText = (TextView) view.findViewById(R.id.point_card_detail);
        return view;
    }

    @Override
    public void onCancelApi(Job apiCancelCallback) {
        // It shows a notice with no buttons that cannot be cancelled, cancels the job at once, and
        // lets a 3000 ms timer close the notice and finish the host activity.
        try {
            AnalyticsTracker.getInstance(getContext()).logEvent("FB_NAME_API_CANCEL", "");
            // requireActivity throws IllegalStateException once the fragment is detached, and the
            // catch below then cancels the job and finishes the activity with no notice.
            final View view = requireActivity().getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
            Button button1 = (Button) view.findViewById(R.id.btn_positive);
            Button button2 = (Button) view.findViewById(R.id.btn_negative);
            Button button3 = (Button) view.findViewById(R.id.btn_close);
            TextView textView = (TextView) view.findViewById(R.id.txt_dialog_message);
            textView.setText(getString(R.string.apiCommunicationCancel));
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            // Style 1 is Typeface.BOLD.
            textView.setTypeface(null, 1);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setView(view);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the notice is no longer showing when the timer fires, the activity is
                    // left running.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        activity.finish();
                    }
                }
            }, 3000L);
            // The job is cancelled immediately, not after the notice closes.
            apiCancelCallback.cancel(new CancellationException("API request was canceled"));
        }
        catch (Exception e) {
            // Any exception while building or showing the notice still leads to the job being
            // cancelled on this path.
            e.printStackTrace();
            apiCancelCallback.cancel(new CancellationException("API request was canceled"));
            activity.finish();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // While errorDialog, inherited from ErrorDialogFragment, is set, resuming skips both
        // reloading and redrawing.
        if (this.errorDialog == null) {
            synchronized (this) {
                // Example: on the first resume couponCount is null, so both requests start; once
                // CouponListCallback stores a count, later resumes only redraw from the cache.
                if (this.couponCount == null) {
                    this.showProgress(true);
                    WebApiManager.INSTANCE.setListener(this);
                    // The two requests run with no ordering between them; NoOpPointCallback
                    // ignores the point result, while CouponListCallback sets couponCount and
                    // redraws.
                    WebApiManager.INSTANCE.getPoint(new NoOpPointCallback());
                    WebApiManager.INSTANCE.getCouponList(new CouponListCallback(this));
                }
                // This redraws right away from whatever the cache holds, before either response
                // arrives.
                this.refreshPointViews();
            }
            PointDisplayActivity privilegePointDisplayActivity = (PointDisplayActivity) this.getActivity();
            privilegePointDisplayActivity.getClass();
        }
    }


    @SuppressLint("SetTextI18n")
    public final void refreshPointViews() {
        FragmentActivity fragmentActivity = this.getActivity();
        // Negative cached values are shown as "--" placeholders, both here and in updatePointCard.
        int point = WebApiManager.INSTANCE.getCacheData().getPoint();
        int exchangePoint = WebApiManager.INSTANCE.getCacheData().getExchangePoint();
        if (exchangePoint >= 0) {
            Integer.valueOf(exchangePoint);
        }

        this.detailText.setText(this.getString(R.string.pointDisplayDetailText));
        // For a negative balance the link text is recolored and the value shows the "--pt"
        // placeholder.
        if (WebApiManager.INSTANCE.getCacheData().getPoint() >= 0) {
            // Example: 1234 points are passed through DateUtil.formatNumber, and the point unit
            // string is appended.
            this.pointValueText.setText(DateUtil.formatNumber(point) + getString(R.string.dolz_point_unit));
        } else {
            pointListButton.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.main1));
            pointValueText.setText("--pt");
        }

        // The card image and the remaining-point text are redrawn on every refresh.
        this.updatePointCard();
        Integer nCouponCount = this.couponCount;
        if (nCouponCount != null && nCouponCount > 0) {
            this.pointListButton.setVisibility(View.VISIBLE);
        } else {
            this.pointListButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks one of three states for the card texts and one of eleven card images, working from the
     * cached point and exchange values.
     */
    public final void updatePointCard() {
        WebApiManager webApiManager = WebApiManager.INSTANCE;
        int point = webApiManager.getCacheData().getPoint();
        int exchangePoint = webApiManager.getCacheData().getExchangePoint();

        int imageRes;

        if (point < 0 || exchangePoint < 0) {
            // Point data unavailable
            this.remainingPointText.setVisibility(View.VISIBLE);
            this.unitText.setVisibility(View.VISIBLE);
            this.cardDetailText.setVisibility(View.VISIBLE);
            this.congratsMessage.setVisibility(View.INVISIBLE);
            this.remainingPointText.setText("--");
        } else if (point >= exchangePoint) {
            // Points fully collected
            this.pointValueText.setTextColor(Color.WHITE);
            this.remainingPointText.setVisibility(View.INVISIBLE);
            this.unitText.setVisibility(View.INVISIBLE);
            this.cardDetailText.setVisibility(View.INVISIBLE);
            this.congratsMessage.setVisibility(View.VISIBLE);
        } else {
            this.remainingPointText.setVisibility(View.VISIBLE);
            this.unitText.setVisibility(View.VISIBLE);
            this.cardDetailText.setVisibility(View.VISIBLE);
            this.congratsMessage.setVisibility(View.INVISIBLE);
            // Example: exchangePoint 100 and point 35 show "65".
            this.remainingPointText.setText(Integer.valueOf(exchangePoint - point).toString());
        }

        // step is exchangePoint / 10 with integer division. Example: 100 gives step 10, so point
        // 35 picks image 03; 95 gives step 9, so 90 points already pick image 10. Below 10, or for
        // -1 through -9, step is 0, and every point of 0 or more picks image 10.
        int step = exchangePoint / 10;
        if (point >= step * 10) {
            imageRes = R.drawable.illust_point_10;
        } else if (point >= step * 9) {
            imageRes = R.drawable.illust_point_09;
        } else if (point >= step * 8) {
            imageRes = R.drawable.illust_point_08;
        } else if (point >= step * 7) {
            imageRes = R.drawable.illust_point_07;
        } else if (point >= step * 6) {
            imageRes = R.drawable.illust_point_06;
        } else if (point >= step * 5) {
            imageRes = R.drawable.illust_point_05;
        } else if (point >= step * 4) {
            imageRes = R.drawable.illust_point_04;
        } else if (point >= step * 3) {
            imageRes = R.drawable.illust_point_03;
        } else if (point >= step * 2) {
            imageRes = R.drawable.illust_point_02;
        } else if (point >= step * 1) {
            imageRes = R.drawable.illust_point_01;
        } else {
            // This is reached when point is below step, for example point 5 with exchangePoint
            // 100.
            imageRes = R.drawable.illust_point_00;
        }

        this.cardImage.setImageResource(imageRes);
    }
}
