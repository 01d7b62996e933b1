/*
 * Close handler for LectureVideosActivity that, when mWatchRecorded is false, increments the watch
 * count for getMovieIndex and posts the counts before finishing.
 */
package app.listeners;

import android.view.View;

import java.util.List;

import jp.zennolor.teeth.doltz.activity.LectureVideosActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataWatchCounts;

public final class LectureVideosCloseListener implements android.view.View.OnClickListener {

    public LectureVideosCloseListener(LectureVideosActivity a) { activity = a; }

    @Override
    public void onClick(View v) {
        final LectureVideosActivity a = this.activity;
        // postWatchMovie gets a null callback, so the activity finishes without waiting for or
        // checking the reply.
        if (!a.mWatchRecorded) {
            a.incrementWatchCount(a.getMovieIndex());
            List<PostEventReqEventDataWatchCounts> eventDatas = this.activity.buildWatchCounts();
            WebApiManager.INSTANCE.postWatchMovie(this.activity.getMovieIndex(), Boolean.FALSE, eventDatas, null);
        }
        // The flag is reset on every close, whether or not a post was sent.
        this.activity.mWatchRecorded = false;
        this.activity.finish();
    }

    public final LectureVideosActivity activity;

}
