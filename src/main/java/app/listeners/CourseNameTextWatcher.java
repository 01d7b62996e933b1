/*
 * Enables or disables a save button as the course name text changes. The button ends enabled only
 * when three things hold: the text is non-empty, it matches none of nine mode labels from string
 * resources (ignoring case), and it is not made only of spaces. The check reads the EditText
 * directly after every change and ignores the passed Editable.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.panasonic.oraldoltz.R;

import android.app.Activity;

public final class CourseNameTextWatcher implements TextWatcher {
    public final Activity activity;
    public final Button button;
    public final EditText editText;

    @Override
    public final void afterTextChanged(Editable editable) {
        Button button2;
        // z becomes the button's enabled state. It starts true and is set false when z2 reports a
        // match.
        boolean z = true;
        if (this.editText.getText().length() > 0) {
            String obj = this.editText.getText().toString();
            boolean z2 = true;
            // z2 stays true as soon as the text equals any of the listed labels, ignoring case.
            // Only a text that matches none of them reaches z2 = false.
            if (!obj.equalsIgnoreCase(this.activity.getString(R.string.labelModeWClean))) {
                if (!obj.equalsIgnoreCase(this.activity.getString(R.string.labelModeNormal))) {
                    if (!obj.equalsIgnoreCase(this.activity.getString(R.string.labelModeSoft))) {
                        if (!obj.equalsIgnoreCase(this.activity.getString(R.string.modeSoftDefault))) {
                            if (!obj.equalsIgnoreCase(this.activity.getString(R.string.modeSoft2min))) {
                                if (!obj.equalsIgnoreCase(this.activity.getString(R.string.modeSoft3min))) {
                                    if (!obj.equalsIgnoreCase(this.activity.getString(R.string.modeSoft4min))) {
                                        if (!obj.equalsIgnoreCase(this.activity.getString(R.string.labelModeSensitive))) {
                                            if (!obj.equalsIgnoreCase(this.activity.getString(R.string.labelModeWGamCare))) {
                                                z2 = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Example: a name equal to the labelModeNormal text gives z2 true, so the button is
            // disabled. Any other non-empty name leaves it enabled.
            if (z2 == z) {
                button2 = this.button;
                z = false;
            } else {
                button2 = this.button;
            }
            button2.setEnabled(z);
        } else {
            this.button.setEnabled(false);
        }
        // A name made only of half-width or full-width spaces is not accepted
        if (this.editText.getText().toString().replaceAll(" ", "").replaceAll("\u3000", "").isEmpty()) {
            // This runs after the branch above and overrides an enable from it. For example, two
            // spaces have length 2 but still leave the button disabled.
            this.button.setEnabled(false);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i2, int i3, int i4) {
    }

    public CourseNameTextWatcher(Activity courseDetailActivity, EditText editText2, Button button2) {
        this.activity = courseDetailActivity;
        this.editText = editText2;
        this.button = button2;
    }
}
