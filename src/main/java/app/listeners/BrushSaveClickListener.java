/*
 * Handles the save button: it passes the shared BrushSelection's brush list to the activity only
 * when that list has changed and is non-empty, then leaves the screen.
 */
package app.listeners;

import android.view.View;

import java.util.List;

import app.state.BrushSelection;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

/**
 * 「保存」ボタンのクリックリスナー。読込済みのブラシ一覧があれば画面へ反映して戻る。
 */
public final class BrushSaveClickListener implements View.OnClickListener {

    public final JalviVoActivity activity;

    public BrushSaveClickListener(JalviVoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BrushSelection holder = BrushSelection.getInstance();
        List<Brush> brushes;
        // An unchanged selection, a null list or an empty list skips onBrushesSorted, but
        // onBackPressed still runs.
        if (holder.changed) {
            brushes = holder.brushes;
        } else {
            brushes = null;
        }
        if (brushes != null && !brushes.isEmpty()) {
            activity.onBrushesSorted(brushes);
        }
        activity.onBackPressed();
    }
}
