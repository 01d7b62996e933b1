/*
 * Shows one page of a welcome walkthrough chosen by the "position" argument. Pages 0 to 2 set
 * their own image, header, description, button label and indicator dot; page 3 reuses page 2's
 * content with a Next label and hides the indicator. The action button clears the image and passes
 * the position to the host's WelcomeListener. A SlideImageView with touch turned off is tied to
 * the image through a SlideLayoutListener. Its slide animation is cancelled in onPause and
 * restarted on the image in onResume, which also restores the cleared image.
 */
package ui.notification;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.panasonic.oraldoltz.R;

import app.brushing.SlideLayoutListener;
import jp.zennolor.teeth.doltz.SlideImageView;

public class WelcomeFragment extends Fragment {
    public static final String TAG = WelcomeFragment.class.getSimpleName();

    public WelcomeListener listener;

    //Container Activityに埋め込むインターフェース
    public interface WelcomeListener {
        void onButtonClick(int position);
    }

    /**
     * Page index read from the arguments, which stays 0 and shows the first page when no arguments
     * are given.
     */
    public int position;
    public ImageView welcomeImage;
    public TextView headerText;
    public TextView descText;
    public RadioGroup pageIndicator;
    public RadioButton pageButton1;
    public RadioButton pageButton2;
    public RadioButton pageButton3;
    public Button actionButton;
    public SlideImageView slideImageView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so an argument bundle without "position"
            // also selects page 0.
            this.position = arguments.getInt("position");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                        Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = layoutInflater
                .inflate(R.layout.fragment_welcome, viewGroup, false);
        welcomeImage = inflate.findViewById(R.id.welcome_img);
        headerText = inflate.findViewById(R.id.welcome_header);
        descText = inflate.findViewById(R.id.welcome_desc1);
        slideImageView = inflate.findViewById(R.id.slideImageView);
        pageIndicator = inflate.findViewById(R.id.welcome_page_indicator);
        pageButton1 = inflate.findViewById(R.id.welcome_page1);
        pageButton2 = inflate.findViewById(R.id.welcome_page2);
        pageButton3 = inflate.findViewById(R.id.welcome_page3);
        actionButton = inflate.findViewById(R.id.welcome_btn);
        // Touch handling on the slide view is switched off for every welcome page.
        slideImageView.setTouchEventEnable(false);
        // listener is set only when the context implements WelcomeListener and is cleared in I(),
        // so a click needs a context that implements it. The image cleared here is set again from
        // position in onResume().
        actionButton.setOnClickListener(view -> {
            welcomeImage.setImageBitmap(null);
            listener.onButtonClick(position);
        });
        // A position outside 0 to 3 keeps the layout's own image and text and checks no indicator
        // dot.
        switch (position) {
            case 0:
                welcomeImage.setImageResource(R.drawable.welcome_1);
                headerText.setText(R.string.textWelcomeHeader1);
                descText.setText("");
                actionButton.setText(R.string.btnNext);
                pageButton1.setChecked(true);
                break;
            case 1:
                welcomeImage.setImageResource(R.drawable.welcome_2);
                headerText.setText(R.string.textWelcomeHeader2);
                descText.setText(R.string.textWelcome2Desc1);
                actionButton.setText(R.string.btnNext);
                pageButton2.setChecked(true);
                break;
            case 2:
                welcomeImage.setImageResource(R.drawable.welcome_3);
                headerText.setText(R.string.textWelcomeHeader3);
                descText.setText(R.string.textWelcome3Desc1);
                actionButton.setText(R.string.btnStart);
                pageButton3.setChecked(true);
                break;
            // Page 3 has the same image and text as page 2 but labels the button Next instead of
            // Start and hides the three-dot indicator.
            case 3:
                welcomeImage.setImageResource(R.drawable.welcome_3);
                headerText.setText(R.string.textWelcomeHeader3);
                descText.setText(R.string.textWelcome3Desc1);
                actionButton.setText(R.string.btnNext);
                pageIndicator.setVisibility(View.GONE);
                pageButton3.setChecked(true);
                break;
            default:
                break;
        }
        // The shadow has radius 1, no horizontal offset and a downward offset of one dp in pixels;
        // for example, density 2.0 gives a 2px offset, and without an activity getDensity's -1
        // shifts the shadow up 1px.
        headerText.setShadowLayer(1.0f, .0f, getDensity(),
                ContextCompat.getColor(inflate.getContext(), R.color.shadow_color));
        descText.setShadowLayer(1.0f, .0f, getDensity(),
                ContextCompat.getColor(inflate.getContext(), R.color.shadow_color));
        // The listener receives both the slide view and the image and runs on every global layout
        // pass of the image's view tree.
        welcomeImage.getViewTreeObserver()
                .addOnGlobalLayoutListener(new SlideLayoutListener(slideImageView, welcomeImage));
        return inflate;
    }

    /**
     * Converts one dp to pixels for the text shadow offset.
     */
    public final float getDensity() {
        // Returns -1 when getActivity() is null. The multiplication by 1 does not change the density.
        return getActivity() == null ? -1 : (float) 1 * getActivity().getResources().getDisplayMetrics().density;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelcomeListener) {
            listener = (WelcomeListener) context;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        //全てなくす
        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cancels the slide and drops fill-after so the image does not stay at its final frame.
        // onResume() turns fill-after back on.
        Animation animation = slideImageView.slideAnimation;
        // A null animation means there is nothing to stop.
        if (animation != null) {
            animation.cancel();
            slideImageView.slideAnimation.setFillAfter(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The image is set again here because an action button click sets it to null, and
        // positions 2 and 3 share welcome_3.
        switch (position) {
            case 0:
                welcomeImage.setImageResource(R.drawable.welcome_1);
                break;
            case 1:
                welcomeImage.setImageResource(R.drawable.welcome_2);
                break;
            case 2:
            case 3:
                welcomeImage.setImageResource(R.drawable.welcome_3);
                break;
            default:
                break;
        }
        // Start the slide animation on the image unless it is already running
        Animation animation = slideImageView.slideAnimation;
        // The animation restarts if it never began or has ended, and a null animation is skipped.
        if (animation != null && (!animation.hasStarted() || slideImageView.slideAnimation.hasEnded())) {
            // onPause turned fill-after off, so it is restored here to keep the image at the last
            // frame when the slide finishes.
            slideImageView.slideAnimation.setFillAfter(true);
            welcomeImage.startAnimation(slideImageView.slideAnimation);
        }
    }
}
