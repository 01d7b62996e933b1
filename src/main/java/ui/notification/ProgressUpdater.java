/*
 * Runnable that sets a VideoPlayerFragment's progress bar to elapsedOffset plus the shared
 * player's position, reposting itself every second.
 */
package ui.notification;

import android.media.MediaPlayer;

public final class ProgressUpdater implements Runnable {

    public final VideoPlayerFragment owner;

    public ProgressUpdater(VideoPlayerFragment videoPlayerFragment) {
        this.owner = videoPlayerFragment;
    }

    @Override
    public final void run() {
        MediaPlayer player = VideoPlayerFragment.mediaPlayer;
        // Once the static player is null, this stops without reposting. An offset of 10000 and a
        // position of 2500, for example, give progress 12500.
        if (player != null) {
            int currentPosition = owner.elapsedOffset + player.getCurrentPosition();
            owner.progressBar.setProgress(currentPosition);
            if (VideoPlayerFragment.mediaPlayer.getDuration() >= VideoPlayerFragment.mediaPlayer.getCurrentPosition())
                owner.handler.postDelayed(this, 1000L);
        }
    }
}
