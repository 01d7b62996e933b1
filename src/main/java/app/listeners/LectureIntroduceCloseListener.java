/*
 * Close handler for LectureIntroduceVideosActivity that reports the current video's watch before
 * leaving, unless it is already recorded.
 */
package app.listeners;

import android.view.View;

import java.util.List;

import jp.zennolor.teeth.doltz.activity.LectureIntroduceVideosActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts;

public final class LectureIntroduceCloseListener implements android.view.View.OnClickListener {

    public LectureIntroduceCloseListener(LectureIntroduceVideosActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        final LectureIntroduceVideosActivity a = this.activity;
        // When recorded is true nothing is counted or posted. Otherwise the count is bumped, the
        // counts list is built, and postWatchMovie is sent with FALSE and a null callback, so its
        // result is not handled here.
        if (!a.recorded) {
            a.recordWatchCount(a.getCurrentVideoNumber());
            List<PostEventReqEventDataWatchCounts> eventDatas = this.activity.buildWatchCounts();
            WebApiManager.INSTANCE.postWatchMovie(this.activity.getCurrentVideoNumber(), Boolean.FALSE, eventDatas, null);
        }
        this.activity.recorded = false;
        this.activity.finish();
    }

    public final LectureIntroduceVideosActivity activity;

}
