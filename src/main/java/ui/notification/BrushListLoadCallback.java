/*
 * Receives the product-list API result for JalviVoFragment2 and fills the given RecyclerView. Each
 * of the three callbacks first hides the fragment's progress dialog. On success with a list, it
 * replaces fragment.productNames and installs a new ProductNumberAdapter. On failure or error, it
 * shows a message dialog whose listener does nothing on click.
 */
package ui.notification;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import retrofit2.Response;
import app.jalvivo.ProductNumberAdapter;

import com.panasonic.oraldoltz.R;

import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;

/**
 * 商品一覧APIのコールバック処理
 */
public final class BrushListLoadCallback implements WebApiManager.ResponseCallback<List<String>> {

    public final JalviVoFragment2 fragment;
    public final RecyclerView recyclerView;

    public BrushListLoadCallback(JalviVoFragment2 fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onSuccess(Response<List<String>> response) {
        // A null list hides progress and leaves the adapter unchanged.
        List<String> list = response.body();
        //プログレスダイアログをクローズする
        fragment.showProgress(false);
        if (list != null) {

            // The same list object is stored on the fragment and handed to the adapter, so both
            // read one list.
            fragment.productNames = list;
            //リストの表示
            fragment.productListAdapter = new ProductNumberAdapter(fragment.rootView, fragment.productNames);
            recyclerView.setAdapter(fragment.productListAdapter);
        }
    }

    @Override
    public void onFailure(CommonErrorRes errorRes) {
        // 通信エラー終了
        fragment.showProgress(false);
        fragment.showMessageDialog(R.string.popupError4, new ListFailureClickListener());
    }

    @Override
    public void onError(Throwable e) {
        // 通信エラー終了
        fragment.showProgress(false);
        // SSL handshake failures get their own message, and any other throwable is reported as the
        // network being unavailable.
        if (e instanceof SSLHandshakeException) {
            fragment.showMessageDialog(R.string.popupError8, new ListSslErrorClickListener());
        } else {
            fragment.showMessageDialog(R.string.pointNetworkUnavailable, new ListNetworkErrorClickListener());
        }
    }
}
