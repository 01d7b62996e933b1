/*
 * Decides the next step of a coupon exchange on PointExchangeFragment from the point-balance
 * response. Errors and failures hide the progress indicator and show an error dialog with its
 * matching listener. On success, a balance that covers the exchange cost opens the exchange dialog
 * with the remaining balance. A smaller balance shows a message built from pointCannotCoupon, and
 * both dialogs are posted through runOnUiThread.
 */
package ui.notification;

import com.panasonic.oraldoltz.R;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Response;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointRes;

public class PointCheckCallback implements WebApiManager.ResponseCallback<GetPointRes> {
    public final PointExchangeFragment fragment;

    public PointCheckCallback(PointExchangeFragment pointExchangeFragment) {
        this.fragment = pointExchangeFragment;
    }

    @Override
    public void onError(Throwable th) {
        this.fragment.showProgress(false);
        if (th instanceof SSLHandshakeException) {
            this.fragment.showErrorDialog(R.string.popupError8, new CheckSslDismissListener());
        } else {
            this.fragment.showErrorDialog(R.string.pointNetworkUnavailable, new CheckNetworkDismissListener());
        }
    }

    @Override
    public void onFailure(CommonErrorRes commonErrorRes) {
        this.fragment.showProgress(false);
        this.fragment.showErrorDialog(R.string.popupError4, new CheckFailureDismissListener());
    }

    @Override
    public void onSuccess(Response<GetPointRes> apiResponse) {
        this.fragment.showProgress(false);
        GetPointRes data = apiResponse.body();
        // A null body, or a negative balance or cost, ends with only the progress indicator hidden
        // and no dialog.
        if (data != null && data.getPoint() >= 0 && data.getExchangePoint() >= 0) {
            if (data.getExchangePoint() <= data.getPoint()) {
                PointExchangeFragment pointExchangeFragment = this.fragment;
                int point = data.getPoint();
                int exchangePoint = data.getExchangePoint();
                // Example: point 120 and exchangePoint 100 give remainingPoint 20, which is passed
                // with both totals to the dialog.
                int remainingPoint = point - exchangePoint;
                pointExchangeFragment.getActivity().runOnUiThread(new CouponExchangeDialog(pointExchangeFragment, point, remainingPoint, exchangePoint));
                return;
            }
            // Example: point 80 against exchangePoint 100 fails the check above, so the format
            // string receives 100.
            String string = String.format(this.fragment.getString(R.string.pointCannotCoupon), Integer.valueOf(data.getExchangePoint()));
            PointExchangeFragment pointExchangeFragment2 = this.fragment;
            pointExchangeFragment2.getActivity().runOnUiThread(new ErrorDialogTask(pointExchangeFragment2, new CheckNoneDismissListener(), string));
        }
    }
}
