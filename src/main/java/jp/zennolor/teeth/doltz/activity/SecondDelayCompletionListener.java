/*
 * When a MediaPlayer clip finishes, posts playbackRunnable on blinkHandler after shortTimeoutMs
 * instead of the longTimeoutMs wait that FirstDelayCompletionListener uses.
 */
package jp.zennolor.teeth.doltz.activity;

import android.media.MediaPlayer;

/**
 * 再生完了時に次の処理を遅延実行するリスナ
 */
public final class SecondDelayCompletionListener implements MediaPlayer.OnCompletionListener {
    public final BrushCheckActivity activity;

    public SecondDelayCompletionListener(BrushCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.blinkHandler.postDelayed(activity.playbackRunnable, activity.shortTimeoutMs);
    }
}
