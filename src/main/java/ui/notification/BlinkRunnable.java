/*
 * Hides the owning fragment's surface mask once the mask has stayed visible through two one-second
 * re-posts of this runnable on controlHandler. If the mask turns invisible first, the runnable
 * stops re-posting.
 */
package ui.notification;

import android.view.View;

public final class BlinkRunnable
	implements Runnable {

	public final int limit;

	public int count;

	public final VideoPlayerFragment owner;

	public BlinkRunnable(VideoPlayerFragment fragment) {
		this.owner = fragment;
		this.limit = 2;
		this.count = 0;
	}

	@Override
	public final void run() {
		View mask = owner.surfaceMask;

		// Trace from count 0 with the mask visible: the first run posts and count becomes 1, the
		// second posts and count becomes 2, and the third hides the mask.
		if (this.count >= this.limit) {
			if (mask.getVisibility() != View.VISIBLE) {
				return;
			}
			mask.setVisibility(View.INVISIBLE);
			this.owner.controlHandler.removeCallbacks(this);
		} else {
			if (mask.getVisibility() != View.INVISIBLE) {
				this.count += 1;
				this.owner.controlHandler.postDelayed(this, 1000L);
				return;
			}
			this.owner.controlHandler.removeCallbacks(this);
		}
	}
}
