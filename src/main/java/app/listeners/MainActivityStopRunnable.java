/*
 * Halts playback on the main screen. It pauses the video fragment and, on the timer card, clears
 * animations and cancels the ticker. Either fragment may be absent, and a null one is skipped.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

public final class MainActivityStopRunnable implements Runnable {
   public final MainActivity activity;

   public MainActivityStopRunnable(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      TimerCardFragment timerCard = this.activity.getSuggestionCardFragment();
      this.activity.getBrushCardFragment();
      VideoPlayerFragment videoPlayer = this.activity.getMeasureFragment();
      if (videoPlayer != null) {
         videoPlayer.pauseVideo();
      }

      if (timerCard != null) {
         timerCard.clearAnimations();
         timerCard.cancelTicker();
      }
   }
}
