/*
 * Point-request callback that ignores errors, failures and successes;
 * PointDisplayFragment.onResume passes it to getPoint beside the coupon request.
 */
package ui.notification;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointRes;

import retrofit2.Response;

public class NoOpPointCallback implements WebApiManager.ResponseCallback<GetPointRes> {
    public NoOpPointCallback() {
    }

    public void onError(Throwable paramThrowable) {
    }

    public void onFailure(CommonErrorRes paramCommonErrorRes) {
    }

    /**
     * The response body is dropped here.
     */
    public void onSuccess(Response<GetPointRes> paramApiResponse) {
    }
}
