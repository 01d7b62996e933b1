/*
 * Resizes the owner's preview texture to 1.2 times the view's width, keeping the preview's aspect
 * ratio, and lines its bottom up with the view's bottom. Until the heights are known it retries
 * every 100 ms.
 */
package ui.notification;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class ViewResizer implements Runnable {

    public final MirrorFragment owner;



    @Override
    public final void run() {

        // Retry later until the sizes are known
        if ((owner.viewHeight <= 0) || (owner.previewHeight <= 0)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (owner.getActivity() != null) {
                        owner.getActivity().runOnUiThread(new ViewResizer(owner));
                    }
                }
            }, 100);
            return;
        }

        int previewWidth = owner.previewWidth,
                previewHeight = owner.previewHeight,
                displayOrientation = owner.displayOrientation;

        // For example, a viewWidth of 1000 with a 1080 by 1920 preview gives a width of 1200 and a
        // height of about 2130.
        int newWidth = (int) (owner.viewWidth * 1.2f),
                newHeight = (int) (owner.viewWidth * previewHeight / previewWidth * 1.2f);

        ViewGroup.LayoutParams layoutParams = owner.previewTexture.getLayoutParams();

        layoutParams.width = newWidth;
        layoutParams.height = newHeight;


        owner.previewTexture.setLayoutParams(layoutParams);

        // Shifting the preview up by its overflow lines its bottom edge up with the view's bottom;
        // for example, a 2130-tall preview in a 1500-tall view moves by -630.
        owner.previewTexture.setTranslationY(-newHeight + owner.viewHeight);
        owner.previewTexture.forceLayout();
    }

    public ViewResizer(MirrorFragment owner) {
        this.owner = owner;
    }
}
