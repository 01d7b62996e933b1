package ui.notification;

import java.util.List;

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
        // Nothing to hide or redraw once the fragment has left its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        this.fragment.showProgress(false);
    }

    public void onFailure(CommonErrorRes paramCommonErrorRes) {
        // Nothing to hide or redraw once the fragment has left its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        this.fragment.showProgress(false);
    }

    public void onSuccess(Response<GetCouponRes> paramApiResponse) {
        // Nothing to hide or redraw once the fragment has left its activity.
        if (fragment.getActivity() == null) {
            return;
        }
        this.fragment.showProgress(false);
        GetCouponRes model = paramApiResponse.body();
        // A null body leaves couponCount unchanged and skips the redraw.
        if (model != null) {
            List<Coupon> list = model.getCoupons();
            fragment.couponCount = Integer.valueOf(list.size());
            fragment.refreshPointViews();
        }
    }
}
