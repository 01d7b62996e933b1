/*
 * Pushes a new time label to the main screen and keeps the brushing video and timer running. The
 * label is written to the timer card and mirror only when it differs from the last one pushed.
 * Playback restarts from brushingIndex when the video is stopped and untouched.
 */
package app.listeners;

import android.media.MediaPlayer;

import app.timer.DisplayState;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.MirrorFragment;
import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

public final class MainActivityUpdateRunnable implements Runnable {
   public final MainActivity activity;
   public final DisplayState info;

   public MainActivityUpdateRunnable(MainActivity activity, DisplayState info) {
      this.activity = activity;
      this.info = info;
   }

   @Override
   public void run() {
      final TimerCardFragment timerCard = this.activity.getSuggestionCardFragment();
      final MirrorFragment mirror = this.activity.getBrushCardFragment();
      VideoPlayerFragment videoPlayer = this.activity.getMeasureFragment();
      DisplayState state = this.info;
      if (state != null) {
         MainActivity current = this.activity;
         current.brushingTime = state.label;
         // pendingDeviceName holds the last label pushed to the UI. For example, two runs with the
         // label "1:30" update the text once: the second run finds the labels equal and skips the
         // update.
         if (!current.pendingDeviceName.equals(this.activity.brushingTime)) {
            // Text changes are posted through runOnUiThread, and the posted code reads info.label
            // at the time it runs.
            this.activity.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  boolean active = MainActivity.isActive;
                  String label = MainActivityUpdateRunnable.this.info.label;
                  if (timerCard != null) {
                     timerCard.timeText.setText(label);
                  }
                  if (mirror != null) {
                     mirror.setTimeText(MainActivityUpdateRunnable.this.info.label);
                  }
               }
            });
            MainActivity updated = this.activity;
            // Recorded after posting, so a later run with the same label posts nothing.
            updated.pendingDeviceName = updated.brushingTime;
         }
      }

      // Restarts from brushingIndex only if the user hasn't touched the video and nothing
      // is playing. A null player counts as not playing.
      if (videoPlayer != null && timerCard != null && !videoPlayer.userTouched) {
         MediaPlayer player = VideoPlayerFragment.mediaPlayer;
         boolean playing;
         if (player != null) {
            playing = player.isPlaying();
         } else {
            playing = false;
         }

         if (!playing) {
            // Video and ticker both start from the same brushingIndex, and the ticker also
            // receives currentList.
            videoPlayer.startFrom(MainActivity.brushingIndex, false, null);
            timerCard.startBrushingTicker(MainActivity.brushingIndex, this.activity.currentList);
         }
      }

   }
}
