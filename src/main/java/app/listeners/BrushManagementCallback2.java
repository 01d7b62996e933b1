/*
 * Web API callback for the brush-management request that stores the returned brush list on
 * MainActivity and then shows its induction dialogs.
 */
package app.listeners;

import java.util.ArrayList;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement;

public final class BrushManagementCallback2 implements WebApiManager.ResponseCallback<GetBrushManagement> {

    public BrushManagementCallback2(MainActivity activity) {
        this.activity = activity;
    }

    public final MainActivity activity;

    @Override
    public void onSuccess(final retrofit2.Response<GetBrushManagement> res) {
        final GetBrushManagement body = res.body();
        if (body != null) {
            // A null brush list leaves the activity's previous brushList in place.
            if (body.getBrushes() != null) {
                this.activity.brushList = body.getBrushes();
            } else {
                // 生成したリストは保持されない
                new ArrayList<>();
            }
            // Runs only when the body is non-null; an empty body shows no dialogs.
            activity.showInductionDialogs();
        }
    }

    @Override
    public void onFailure(final CommonErrorRes res) {
        // 生成したリストは保持されない
        new ArrayList<>();
        // On failure and on error the dialogs are still shown, and brushList is left as it was.
        activity.showInductionDialogs();
    }

    @Override
    public void onError(final Throwable throwable) {
        // 生成したリストは保持されない
        new ArrayList<>();
        activity.showInductionDialogs();
    }
}
