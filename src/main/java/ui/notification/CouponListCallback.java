package ui.notification;

import java.util.List;
import java.util.Objects;

import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Coupon;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes;

import retrofit2.Response;

/**
 * Stores the coupon count on the fragment and redraws it. Errors and failures only hide progress,
 * so couponCount stays null and the next O() call requests again.
 */
public class CouponListCallback implements WebApiManager.ResponseCallback<GetCouponRes> {
    public final PointDisplayFragment fragment;
    public CouponListCallback(PointDisplayFragment privilegePointDisplayFragment) {
        this.fragment = privilegePointDisplayFragment;
    }

    public void onError(Throwable paramThrowable) {
        this.fragment.showProgress(false);
    }

    public void onFailure(CommonErrorRes paramCommonErrorRes) {
        this.fragment.showProgress(false);
    }

    public void onSuccess(Response<GetCouponRes> paramApiResponse) {
        this.fragment.showProgress(false);
        GetCouponRes model = paramApiResponse.body();
        // A null body leaves couponCount unchanged and skips the redraw.
        if (model != null) {
            List<Coupon> list = model.getCoupons();
            fragment.couponCount = Integer.valueOf(list.size());
            // Throws NullPointerException when h() returns null, so no redraw happens in that
            // case.
            Objects.requireNonNull((PointDisplayActivity) fragment.getActivity());
            fragment.refreshPointViews();
        }
    }
}
