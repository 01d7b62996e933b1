/*
 * Records the answer to the first initial question from a radio group. The no button stores 2 and
 * the yes button stores 1 in attendDentistAnswer.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.InitializeQuestion1Activity;

public final class InitializeQuestion1CheckListener implements RadioGroup.OnCheckedChangeListener {
    public final InitializeQuestion1Activity activity;

    public InitializeQuestion1CheckListener(InitializeQuestion1Activity initializeQuestion1Activity) {
        this.activity = initializeQuestion1Activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        InitializeQuestion1Activity initializeQuestion1Activity = this.activity;
        int i = InitializeQuestion1Activity.INITIAL_FLAG;
        // Any other checked id, including the -1 a RadioGroup reports when it is cleared, leaves
        // the stored answer as it was.
        switch (checkedId) {
            case R.id.radio_button_no:
                initializeQuestion1Activity.attendDentistAnswer = 2;
                break;
            case R.id.radio_button_yes:
                initializeQuestion1Activity.attendDentistAnswer = 1;
                break;
        }
        // The next button is refreshed on every change, whichever branch ran.
        initializeQuestion1Activity.updateNextButtonState();
    }
}
