/*
 * Shows a settings form for the brush check, filled from static state in DialConfig and in this
 * class and from a BrushCheckActivity created in onCreate. onCreate binds every view and maps that
 * activity's settingMode, settingXyz, settingAngle and modelIndex to radio-button ids. It then
 * calls populateSettings to write all values into the form. The confirm button parses the typed
 * numbers back into DialConfig and the static limit fields, and the cancel button redraws the form
 * from the stored values. The reset button writes fixed DialConfig defaults before redrawing. The
 * limit fields are static, so their values are shared by every instance of this activity and kept
 * for as long as the process lives.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import app.brushing.DialConfig;

import com.panasonic.oraldoltz.R;

import app.listeners.BrushCheckSettingClickListener;
import app.listeners.DialogBaseActivity;
import app.listeners.DismissDialogClickListener;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * Every view field below stays null until onCreate binds it, so populateSettings and the click
 * handlers depend on onCreate having run first.
 */
public class BrushCheckSettingActivity extends DialogBaseActivity implements RadioGroup.OnCheckedChangeListener{

    public EditText ketakeMinInput = null;

    public EditText ketakeMaxInput = null;

    public EditText kebrakiMinInput = null;

    public EditText kebrakiMaxInput = null;

    public EditText limitKetakeMinInput = null;

    public EditText limitKetakeMaxInput = null;

    public EditText limitKebrakiMinInput = null;

    public EditText limitKebrakiMaxInput = null;

    /**
     * populateSettings fills each SSIM and MS field with a fixed literal every time it runs, so
     * text typed into them is replaced on confirm, cancel or reset.
     */
    public EditText ssimHorizontalBase0800 = null;

    public EditText ssimHorizontalBase0801 = null;

    public EditText ssimHorizontalBase0820 = null;

    public EditText ssimHorizontalBrist0800 = null;

    public EditText ssimHorizontalBrist0801 = null;

    public EditText ssimHorizontalBrist0820 = null;

    public EditText ssimVerticalBase0800 = null;

    public EditText ssimVerticalBase0801 = null;

    public EditText ssimVerticalBase0820 = null;

    public EditText ssimVerticalBrist0800 = null;

    public EditText ssimVerticalBrist0801 = null;

    public EditText ssimVerticalBrist0820 = null;

    public EditText msHorizontalBase0800 = null;

    public EditText msHorizontalBase0801 = null;

    public EditText msHorizontalBase0820 = null;

    public EditText msHorizontalBrist0800 = null;

    public EditText msHorizontalBrist0801 = null;

    public EditText msHorizontalBrist0820 = null;

    public EditText msVerticalBase0800 = null;

    public EditText msVerticalBase0801 = null;

    public EditText msVerticalBase0820 = null;

    public EditText msVerticalBrist0800 = null;

    public EditText msVerticalBrist0801 = null;

    public EditText msVerticalBrist0820 = null;

    public EditText ssimHorizontalBase0810 = null;

    public EditText ssimHorizontalBrist0810 = null;

    public EditText ssimVerticalBase0810 = null;

    public EditText ssimVerticalBrist0810 = null;

    public EditText msHorizontalBase0810 = null;

    public EditText msHorizontalBrist0810 = null;

    public EditText msVerticalBase0810 = null;

    public EditText msVerticalBrist0810 = null;

    /**
     * Static limits for the kebraki and ketake ranges. They start at -2.0 to 5.0 and 6.0 to 12.0,
     * change only when the confirm button parses the limit inputs, and are left as they are by
     * restoreSettings.
     */
    public static float limitKebrakiMinValue = -2.0f;

    public static float limitKebrakiMaxValue = 5.0f;

    public static float limitKetakeMinValue = 6.0f;

    public static float limitKetakeMaxValue = 12.0f;

    public RadioGroup modeGroup = null;

    public RadioGroup judgeObjectXyzGroup = null;

    public EditText judgeObjectAngleInput = null;

    public RadioGroup brushTypeGroup = null;

    /**
     * modeId, judgeObjectXyzId and brushTypeId hold radio-button view ids such as
     * R.id.radiobutton_Default, not 0-based choices, and are passed straight to RadioGroup.check.
     * getCheckedRadioButtonId gives -1 when nothing is checked, and check(-1) then clears the
     * group.
     */
    public int modeId = 0;

    public int judgeObjectXyzId = 0;

    public double judgeObjectAngle = 0.0;

    public int brushTypeId = 0;

    public Button positiveButton = null;

    public Button negativeButton = null;

    public Button resetButton = null;

    /**
     * Assigned in onCreate and read only there, for the initial mode, axis, angle and brush type.
     */
    public BrushCheckActivity brushCheckActivity = null;

    /**
     * Order matters here. Views are bound before listeners are attached, and the three id fields
     * and the angle are taken from brushCheckActivity before the final populateSettings checks
     * them in the groups.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brushcheck_setting_layout);
        ketakeMinInput = (EditText) findViewById(R.id.brushCheck_setting_ketake_min);
        ketakeMaxInput = (EditText) findViewById(R.id.brushCheck_setting_ketake_max);
        kebrakiMinInput = (EditText) findViewById(R.id.brushCheck_setting_kebraki_min);
        kebrakiMaxInput = (EditText) findViewById(R.id.brushCheck_setting_kebraki_max);
        limitKetakeMinInput = (EditText) findViewById(R.id.brushCheck_setting_limit_ketake_min);
        limitKetakeMaxInput = (EditText) findViewById(R.id.brushCheck_setting_limit_ketake_max);
        limitKebrakiMinInput = (EditText) findViewById(R.id.brushCheck_setting_limit_kebraki_min);
        limitKebrakiMaxInput = (EditText) findViewById(R.id.brushCheck_setting_limit_kebraki_max);
        ssimHorizontalBase0800 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BASE_0800);
        ssimHorizontalBase0801 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BASE_0801);
        ssimHorizontalBase0820 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BASE_0820);
        ssimHorizontalBrist0800 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BRIST_0800);
        ssimHorizontalBrist0801 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BRIST_0801);
        ssimHorizontalBrist0820 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BRIST_0820);
        ssimVerticalBase0800 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BASE_0800);
        ssimVerticalBase0801 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BASE_0801);
        ssimVerticalBase0820 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BASE_0820);
        ssimVerticalBrist0800 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BRIST_0800);
        ssimVerticalBrist0801 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BRIST_0801);
        ssimVerticalBrist0820 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BRIST_0820);
        msHorizontalBase0800 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BASE_0800);
        msHorizontalBase0801 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BASE_0801);
        msHorizontalBase0820 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BASE_0820);
        msHorizontalBrist0800 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BRIST_0800);
        msHorizontalBrist0801 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BRIST_0801);
        msHorizontalBrist0820 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BRIST_0820);
        msVerticalBase0800 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BASE_0800);
        msVerticalBase0801 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BASE_0801);
        msVerticalBase0820 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BASE_0820);
        msVerticalBrist0800 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BRIST_0800);
        msVerticalBrist0801 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BRIST_0801);
        msVerticalBrist0820 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BRIST_0820);
        EditText judgeObjectMinInput = (EditText) findViewById(R.id.brushCheck_setting_JudgeObject_Min);
        EditText judgeObjectMaxInput = (EditText) findViewById(R.id.brushCheck_setting_JudgeObject_Max);
        EditText horizontalMinHeightInput = (EditText) findViewById(R.id.brushCheck_setting_HorizontalMeasurementMinHeight);
        EditText horizontalBaseHInput = (EditText) findViewById(R.id.brushCheck_setting_HorizontalMeasurementBaseH);
        modeGroup = (RadioGroup) findViewById(R.id.brushCheck_setting_Mode);
        judgeObjectXyzGroup = (RadioGroup) findViewById(R.id.brushCheck_setting_JudgeObject_XYZ);
        judgeObjectAngleInput = (EditText) findViewById(R.id.brushCheck_setting_JudgeObject_Angle);
        brushTypeGroup = (RadioGroup) findViewById(R.id.brushCheck_setting_BrushType);
        ssimHorizontalBase0810 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BASE_0810);
        ssimHorizontalBrist0810 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_HORIZONTAL_BRIST_0810);
        ssimVerticalBase0810 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BASE_0810);
        ssimVerticalBrist0810 = (EditText) findViewById(R.id.brushCheck_setting_SSIM_VERTICAL_BRIST_0810);
        msHorizontalBase0810 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BASE_0810);
        msHorizontalBrist0810 = (EditText) findViewById(R.id.brushCheck_setting_MS_HORIZONTAL_BRIST_0810);
        msVerticalBase0810 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BASE_0810);
        msVerticalBrist0810 = (EditText) findViewById(R.id.brushCheck_setting_MS_VERTICAL_BRIST_0810);
        positiveButton = (Button) findViewById(R.id.brushCheck_Setting_btn_positive);
        negativeButton = (Button) findViewById(R.id.brushCheck_Setting_btn_negative);
        resetButton = (Button) findViewById(R.id.brushCheck_Setting_btn_reset);

        // Each group reports to onCheckedChanged, which acts only on these three groups.
        modeGroup.setOnCheckedChangeListener(this);
        judgeObjectXyzGroup.setOnCheckedChangeListener(this);
        brushTypeGroup.setOnCheckedChangeListener(this);

        // settingMode, settingXyz, settingAngle and modelIndex below are read from this newly
        // constructed instance.
        brushCheckActivity = new BrushCheckActivity();

        // Confirm copies the form into shared state and then redraws the form from that state, so
        // the form shows the parsed values. For example, a typed "8" in ketakeMinInput becomes
        // innerWidth 8.0 and reappears as "8.0".
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The kebraki inputs feed the ratio values and the ketake inputs feed the widths.
                // All fields are parsed before any value is stored. On empty or non-numeric text
                // nothing is stored and the form is left as typed.
                float innerRatio, outerRatio, innerWidth, outerWidth;
                float kebrakiMin, kebrakiMax, ketakeMin, ketakeMax;
                double angle;
                try {
                    innerRatio = Float.parseFloat(String.valueOf(kebrakiMinInput.getText()));
                    outerRatio = Float.parseFloat(String.valueOf(kebrakiMaxInput.getText()));
                    innerWidth = Float.parseFloat(String.valueOf(ketakeMinInput.getText()));
                    outerWidth = Float.parseFloat(String.valueOf(ketakeMaxInput.getText()));
                    kebrakiMin = Float.parseFloat(String.valueOf(limitKebrakiMinInput.getText()));
                    kebrakiMax = Float.parseFloat(String.valueOf(limitKebrakiMaxInput.getText()));
                    ketakeMin = Float.parseFloat(String.valueOf(limitKetakeMinInput.getText()));
                    ketakeMax = Float.parseFloat(String.valueOf(limitKetakeMaxInput.getText()));
                    angle = Double.parseDouble(String.valueOf(judgeObjectAngleInput.getText()));
                } catch (NumberFormatException e) {
                    return;
                }
                // DialConfig fields are read through the class name, so they are static, and any
                // other code that reads DialConfig sees these values at once.
                DialConfig.innerRatio = innerRatio;
                DialConfig.outerRatio = outerRatio;
                DialConfig.innerWidth = innerWidth;
                DialConfig.outerWidth = outerWidth;
                limitKebrakiMinValue = kebrakiMin;
                limitKebrakiMaxValue = kebrakiMax;
                limitKetakeMinValue = ketakeMin;
                limitKetakeMaxValue = ketakeMax;
                // A group with no checked button gives -1, and that -1 is stored as it is.
                modeId = modeGroup.getCheckedRadioButtonId();
                judgeObjectXyzId = judgeObjectXyzGroup.getCheckedRadioButtonId();
                judgeObjectAngle = angle;
                // Only the four brush-type button ids reach brushTypeId. Any other id, including
                // -1 for no selection, keeps the previous brushTypeId.
                switch (brushTypeGroup.getCheckedRadioButtonId()) {
                    case R.id.radiobutton_BrushType1:
                    case R.id.radiobutton_BrushType2:
                    case R.id.radiobutton_BrushType3:
                    case R.id.radiobutton_BrushType4:
                        {
                            brushTypeId = brushTypeGroup.getCheckedRadioButtonId();
                            break;
                        }
                    // The alert asks the user to select a brush type. The values stored above stay
                    // stored, and populateSettings below still runs and rechecks the previous
                    // brush type.
                    default: {
                        new AlertDialog.Builder(BrushCheckSettingActivity.this)
                                .setTitle("ブラシの種類を選択してください")
                                .setPositiveButton("Yes",
                                        new DismissDialogClickListener()).show();
                    }
                }
                populateSettings();
            }
        });
        // Cancel discards typed text by rewriting the form from the stored values. Nothing is
        // parsed or stored.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                populateSettings();
            }
        });
        // Reset goes through restoreSettings, which stores defaults and then redraws the form.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreSettings();
            }
        });

        // btn_back is looked up inside the header view rather than in the whole layout.
        HeaderWidget header = (HeaderWidget) findViewById(R.id.brush_check_setting_header);
        ImageView backButton = (ImageView) header.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new BrushCheckSettingClickListener(this));

        // settingMode 0, 1 and 2 select Default, Vertical and Horizontal. Any other value leaves
        // modeId unchanged.
        switch (brushCheckActivity.settingMode) {
            case 0: {
                modeId = R.id.radiobutton_Default;
                break;
            }
            case 1: {
                modeId = R.id.radiobutton_Vertical;
                break;
            }
            case 2: {
                modeId = R.id.radiobutton_Horizontal;
                break;
            }
        }

        // settingXyz 0, 1 and 2 select X, Y and Z. Any other value leaves judgeObjectXyzId
        // unchanged.
        switch (brushCheckActivity.settingXyz) {
            case 0: {
                judgeObjectXyzId = R.id.radiobutton_X;
                break;
            }
            case 1: {
                judgeObjectXyzId = R.id.radiobutton_Y;
                break;
            }
            case 2: {
                judgeObjectXyzId = R.id.radiobutton_Z;
                break;
            }
        }

        // The angle field starts from settingAngle.
        judgeObjectAngle = brushCheckActivity.settingAngle;

        // modelIndex 0 to 3 selects brush types 1 to 4. Any other value leaves brushTypeId at its
        // field default of 0.
        switch(brushCheckActivity.modelIndex) {
            case 0: {
                brushTypeId = R.id.radiobutton_BrushType1;
                break;
            }
            case 1: {
                brushTypeId = R.id.radiobutton_BrushType2;
                break;
            }
            case 2: {
                brushTypeId = R.id.radiobutton_BrushType3;
                break;
            }
            case 3: {
                brushTypeId = R.id.radiobutton_BrushType4;
                break;
            }
        }
        // Runs last, so the radio groups are checked with the ids chosen above.
        populateSettings();
    }

    /**
     * Writes shared state into the form. DialConfig values go to the kebraki and ketake inputs,
     * the static limits go to the limit inputs, and the id and angle fields go to the groups and
     * the angle input. Nothing is read from the form, so any text not yet confirmed is lost.
     */
    public final void populateSettings() {
        kebrakiMinInput.setText(String.valueOf(DialConfig.innerRatio));
        kebrakiMaxInput.setText(String.valueOf(DialConfig.outerRatio));
        ketakeMinInput.setText(String.valueOf(DialConfig.innerWidth));
        ketakeMaxInput.setText(String.valueOf(DialConfig.outerWidth));
        limitKebrakiMinInput.setText(String.valueOf(limitKebrakiMinValue));
        limitKebrakiMaxInput.setText(String.valueOf(limitKebrakiMaxValue));
        limitKetakeMinInput.setText(String.valueOf(limitKetakeMinValue));
        limitKetakeMaxInput.setText(String.valueOf(limitKetakeMaxValue));

        // String.valueOf(float) gives the shortest decimal form, so 0.65F shows as "0.65" and 6.0F
        // shows as "6.0".
        ssimHorizontalBase0800.setText(String.valueOf(0.65F));
        ssimHorizontalBase0801.setText(String.valueOf(0.52F));
        ssimHorizontalBase0820.setText(String.valueOf(0.2F));
        ssimHorizontalBrist0800.setText(String.valueOf(0.35F));
        ssimHorizontalBrist0801.setText(String.valueOf(0.68F));
        ssimHorizontalBrist0820.setText(String.valueOf(0.3F));
        ssimVerticalBase0800.setText(String.valueOf(0.45F));
        ssimVerticalBase0801.setText(String.valueOf(0.62F));
        ssimVerticalBase0820.setText(String.valueOf(0.6F));
        ssimVerticalBrist0800.setText(String.valueOf(0.57F));
        ssimVerticalBrist0801.setText(String.valueOf(0.64F));
        ssimVerticalBrist0820.setText(String.valueOf(0.59F));
        msHorizontalBase0800.setText(String.valueOf(2.87F));
        msHorizontalBase0801.setText(String.valueOf(6.0F));
        msHorizontalBase0820.setText(String.valueOf(3.5F));
        msHorizontalBrist0800.setText(String.valueOf(0.4F));
        msHorizontalBrist0801.setText(String.valueOf(0.9F));
        msHorizontalBrist0820.setText(String.valueOf(0.32F));
        msVerticalBase0800.setText(String.valueOf(2.5F));
        msVerticalBase0801.setText(String.valueOf(0.6F));
        msVerticalBase0820.setText(String.valueOf(0.34F));
        msVerticalBrist0800.setText(String.valueOf(0.38F));
        msVerticalBrist0801.setText(String.valueOf(0.14F));
        msVerticalBrist0820.setText(String.valueOf(0.3F));

        ssimHorizontalBase0810.setText(String.valueOf(0.7F));
        ssimHorizontalBrist0810.setText(String.valueOf(0.73F));
        ssimVerticalBase0810.setText(String.valueOf(0.72F));
        ssimVerticalBrist0810.setText(String.valueOf(0.62F));
        msHorizontalBase0810.setText(String.valueOf(3.5F));
        msHorizontalBrist0810.setText(String.valueOf(0.36F));
        msVerticalBase0810.setText(String.valueOf(0.31F));
        msVerticalBrist0810.setText(String.valueOf(0.25F));

        modeGroup.check(modeId);
        judgeObjectXyzGroup.check(judgeObjectXyzId);
        // String.valueOf on the double angle renders 0.0 as "0.0" and 45 as "45.0".
        judgeObjectAngleInput.setText(String.valueOf(judgeObjectAngle));
        brushTypeGroup.check(brushTypeId);
    }

    /**
     * Stores the defaults before redrawing. DialConfig gets 0.4, 0.5, 8.0 and 8.5, the mode
     * becomes Default, the axis becomes X and the angle becomes 0.0. The form then shows "0.4",
     * "0.5", "8.0", "8.5" and "0.0". The static limit fields and brushTypeId are not touched and
     * keep their last values.
     */
    private void restoreSettings() {
        DialConfig.innerRatio = 0.4F;
        DialConfig.outerRatio = 0.5F;
        DialConfig.innerWidth = 8.0F;
        DialConfig.outerWidth = 8.5F;

        modeId = R.id.radiobutton_Default;
        judgeObjectXyzId = R.id.radiobutton_X;
        judgeObjectAngle = 0.0;
        populateSettings();
    }

    /**
     * Accepts events only from modeGroup, judgeObjectXyzGroup and brushTypeGroup, matched with
     * equals. An event from any other group returns without action. For the three groups, it calls
     * check on that same group with the reported id.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        RadioGroup parentGroup = null;
        if (radioGroup.equals(modeGroup)) {
            parentGroup = modeGroup;
        } else if (radioGroup.equals(judgeObjectXyzGroup)) {
            parentGroup = judgeObjectXyzGroup;
        } else if (radioGroup.equals(brushTypeGroup)) {
            parentGroup = brushTypeGroup;
        } else {
            return;
        }
        parentGroup.check(radioButtonId);
    }
}
