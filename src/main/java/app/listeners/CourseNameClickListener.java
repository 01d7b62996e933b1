/*
 * Confirms the name typed for a custom course on the course change screen. The text is stored as
 * the activity's selectedName and checked against the names that CourseStore lists. On a match, it
 * shows an overwrite confirmation dialog held in pendingDialog, with buttons wired to
 * CourseChangeConfirmListener and CourseChangeCancelListener. Without a match, it renames and
 * saves the current course, stores it in its slot, returns the name and box index as an OK result,
 * and finishes. The name-entry dialog is dismissed on both paths.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.util.List;

import app.brushing.CourseStore;
import app.course.BrushingCourse;
import app.course2.TeethState;
import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;
import util.DateUtil;

public final class CourseNameClickListener implements View.OnClickListener {
    public final CourseChangeActivity activity;
    public final EditText editText;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        // The keyboard is hidden first, using the clicked view.
        DateUtil.hideKeyboard((TextView) view, this.activity);
        String name = this.editText.getText().toString();
        this.activity.selectedName = name;
        List<String> courseNames = new CourseStore(this.activity.getApplicationContext()).listCustomCourses();
        int index = 0;
        // This is a linear scan using exact, case-sensitive equals, and the first match ends the
        // click.
        while (true) {
            if (!(index < courseNames.size())) {
                break;
            }
            // 同名のコースがある場合は上書き確認ダイアログを表示する
            if (courseNames.get(index).equals(this.activity.selectedName)) {
                CourseChangeActivity p = this.activity;
                LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
                    Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
                    Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
                    ((TextView) dialogView.findViewById(R.id.txt_dialog_message))
                            .setText(R.string.labelConfirmDialogMessageSameNameOverwrite);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                            new ContextThemeWrapper(p, R.style.AlertDialogCustom));
                    builder.setView(dialogView);
                    // setCancelable(false) stops back presses and outside taps from closing the
                    // confirmation dialog.
                    builder.setCancelable(false);
                    p.pendingDialog = builder.create();
                    positiveButton.setOnClickListener(new CourseChangeConfirmListener(p));
                    negativeButton.setOnClickListener(new CourseChangeCancelListener(p));
                    if (p.pendingDialog != null) {
                        p.pendingDialog.show();
                    }
                }
                // The name dialog closes here too, and selectedName still holds the typed name
                // after this return.
                this.dialog.dismiss();
                return;
            }
            index++;
        }
        // The empty check runs after the duplicate scan. The scan therefore compares the empty
        // string, and the fallback name NewCourse is applied only on the save path.
        if (name.equals("")) {
            name = "NewCourse";
        }
        TeethState teethState = this.activity.currentCourse.modeSource;
        BrushingCourse course = this.activity.currentCourse;
        // Both the mode source's file name and the course name take the new name before saveToFile
        // and saveCourseToSlot run.
        teethState.fileName = name;
        course.courseName = name;
        teethState.saveToFile();
        this.activity.saveCourseToSlot();
        Intent intent = new Intent().putExtra("courseName", name).putExtra("boxIndex", this.activity.boxIndex);
        if (this.activity.fromCourseCreate) {
            intent.putExtra("fromCourseCreate", true);
        }
        // -1 is Activity.RESULT_OK. The caller receives courseName and boxIndex, plus
        // fromCourseCreate in the create flow.
        this.activity.setResult(-1, intent);
        this.dialog.dismiss();
        this.activity.finish();
    }

    public CourseNameClickListener(CourseChangeActivity activity, EditText editText, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }
}
