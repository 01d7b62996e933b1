/*
 * Builds and starts a single linear horizontal slide on an ImageView once layout has given the
 * image its width. On the first layout pass it works out the distance between the image width and
 * getDisplayWidth, stores the start, end and duration on the SlideImageView, and creates the
 * animation there. Later passes return at once because that animation field is already set.
 */
package app.brushing;

import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Objects;

import jp.zennolor.teeth.doltz.SlideImageView;

/** 画像の幅が決まった時点で SlideImageView のスライドアニメーションを作成して開始する。 */
public final class SlideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SlideImageView slideView;
    public final ImageView imageView;

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // onGlobalLayout can fire on every layout pass, so this guard keeps the animation from
        // being rebuilt and restarted.
        if (this.slideView.slideAnimation != null) {
            return;
        }
        this.slideView.pendingStartX = this.imageView.getWidth();
        this.slideView.pendingEndX = this.slideView.getDisplayWidth();

        int distance = this.slideView.pendingStartX - this.slideView.pendingEndX;
        SlideImageView slideImageView = this.slideView;
        // Integer division: a distance of 600 gives 5 × 1000 = 5000 ms, about 120 px/s, while any
        // distance below 120, including a negative one, gives 0 or less.
        slideImageView.pendingOffset = (distance / 120) * 1000;
        // Type 0 is ABSOLUTE and 1 is RELATIVE_TO_SELF, so X moves from 0 to -distance pixels
        // (leftward) and Y stays at 0.
        slideImageView.slideAnimation = new TranslateAnimation(0, 0.0f, 0, -(float) distance, 1, 0.0f, 1, 0.0f);
        this.slideView.slideAnimation.setRepeatCount(0);
        this.slideView.slideAnimation.setInterpolator(new LinearInterpolator());
        // fillAfter keeps the image at its end position, and a repeat count of 0 plays the slide
        // once.
        this.slideView.slideAnimation.setFillAfter(true);
        // When the offset isn't positive, the duration is left at the animation's default.
        if (this.slideView.pendingOffset > 0) {
            this.slideView.slideAnimation.setDuration(this.slideView.pendingOffset);
        }
        this.slideView.slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public final void onAnimationStart(Animation animation) {
                // Start only checks slideView for null; repeat and end do nothing.
                Objects.requireNonNull(SlideLayoutListener.this.slideView);
            }

            @Override // android.view.animation.Animation.AnimationListener
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override // android.view.animation.Animation.AnimationListener
            public final void onAnimationEnd(Animation animation) {
            }
        });
        // The animation is stored on slideView but runs on imageView.
        this.imageView.startAnimation(this.slideView.slideAnimation);
    }

    public SlideLayoutListener(final SlideImageView slideView, final ImageView imageView) {
        super();
        this.slideView = slideView;
        this.imageView = imageView;
    }
}
