/*
 * When a MediaPlayer clip finishes, posts the activity's playbackRunnable on blinkHandler so that
 * it runs after longTimeoutMs, the longer of the two completion delays.
 */
package jp.zennolor.teeth.doltz.activity;

import android.media.MediaPlayer;

/**
 * 再生完了時に次の処理を遅延実行するリスナ
 */
public final class FirstDelayCompletionListener implements MediaPlayer.OnCompletionListener {
    public final BrushCheckActivity activity;

    public FirstDelayCompletionListener(BrushCheckActivity activity) {
        this.activity = activity;
    }

    /**
     * @param mp MediaPlayer
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.blinkHandler.postDelayed(activity.playbackRunnable, activity.longTimeoutMs);
    }
}
