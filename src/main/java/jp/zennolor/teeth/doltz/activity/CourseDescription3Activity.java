/*
 * Shows the three brushing courses held by the shared SoundSettingsManager, with a colored title
 * naming the mode recommended through the "recommendMode" extra. onCreate binds the views and
 * builds the HTML title, then styles each course label with applyModeStyle and setInfoVisibility.
 * It then marks the recommended course and wires the navigation controls. The header back button,
 * the back key and the next button all return to MainUserRegistrationActivity with
 * FLAG_ACTIVITY_CLEAR_TOP; only the next button adds "next"=1. Every info icon shares one
 * ModeInfoClickListener, which reads the tapped course's customModeNum and opens a mode-detail
 * dialog.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import app.listeners.BackKeyListener;
import app.listeners.CourseDescriptionDismissListener;
import app.listeners.DialogDismissClickListener3;

import java.util.Locale;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * コースの説明
 */
public class CourseDescription3Activity extends BaseActivity {
	public static final int DEFAULT_STATE = 0;

	public TextView titleText;
	public TextView switchingDescText;
	public TextView customText;
	public TextView mode1Text;
	public TextView mode2Text;
	public TextView mode3Text;
	public Button nextButton;
	public ImageView mode1InfoIcon;
	public ImageView mode2InfoIcon;
	public ImageView mode3InfoIcon;
	public ImageView recommend1Icon;
	public ImageView recommend2Icon;
	public ImageView recommend3Icon;
	public BrushingCourse mode1Course;
	public BrushingCourse mode2Course;
	public BrushingCourse mode3Course;
	/**
	 * One instance serves all three info icons; it tells them apart by view id in its switch.
	 */
	public ModeInfoClickListener modeInfoListener = new ModeInfoClickListener();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトを指定
		setContentView(R.layout.activity_course_description3);

		// Viewの取得
		mode1Text = (TextView) findViewById(R.id.course_desc3_mode1);
		mode2Text = (TextView) findViewById(R.id.course_desc3_mode2);
		mode3Text = (TextView) findViewById(R.id.course_desc3_mode3);
		nextButton = (Button) findViewById(R.id.course_desc3_next);
		mode1InfoIcon = (ImageView) findViewById(R.id.course_desc3_mode1_info);
		mode2InfoIcon = (ImageView) findViewById(R.id.course_desc3_mode2_info);
		mode3InfoIcon = (ImageView) findViewById(R.id.course_desc3_mode3_info);
		recommend1Icon = (ImageView) findViewById(R.id.course_desc3_recommend1);
		recommend2Icon = (ImageView) findViewById(R.id.course_desc3_recommend2);
		recommend3Icon = (ImageView) findViewById(R.id.course_desc3_recommend3);
		titleText = (TextView) findViewById(R.id.textTitle1);
		switchingDescText = (TextView) findViewById(R.id.course_switching_desc_text);
		customText = (TextView) findViewById(R.id.desc3_custom_text);

		// ヘッダー 戻るボタンクリック
		HeaderWidget header = (HeaderWidget) findViewById(R.id.course_description3_header);
		((ImageView) header.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ユーザ登録 画面に戻る
				Intent intent = new Intent(CourseDescription3Activity.this, MainUserRegistrationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		// intentから推奨モードを取得
		Intent intent = getIntent();

		// A missing extra gives 0, which leaves the title's mode blank, shows no recommend icon
		// and hides the switching note.
		int recommendMode = intent.getIntExtra("recommendMode", 0);
		SoundSettingsManager soundSettings = SoundSettingsManager.getInstance(getApplicationContext());
		// Slot 1 is the sensitive course, slot 2 the gum care course and slot 3 the custom course;
		// ModeInfoClickListener later reads these same fields.
		mode1Course = soundSettings.modeSensitive;
		mode2Course = soundSettings.modeGumCare;
		mode3Course = soundSettings.modeCustom;

		String mode1Name = mode1Course.courseName;
		String mode2Name = mode2Course.courseName;
		String mode3Name = mode3Course.courseName;

		String modeName = "";
		String colorString = "";
		// Builds the bracketed label and an 8-digit hex ARGB string for the title; any value
		// outside 1 to 6 keeps both empty, like case 0.
		switch (recommendMode) {
		case 0:
			colorString = modeName = "";
			break;
		case 1: {
			modeName = "【" + getString(R.string.labelModeWClean) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.wclean));
			colorString = string;
			break;
		}
		case 2: {
			modeName = "【" + getString(R.string.labelModeNormal) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.normal));
			colorString = string;
			break;
		}
		case 3: {
			modeName = "【" + getString(R.string.labelModeSoft) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.soft));
			colorString = string;
			break;
		}
		case 4: {
			modeName = "【" + getString(R.string.labelModeSensitive) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.sensitive));
			colorString = string;
			break;
		}
		case 5: {
			modeName = "【" + getString(R.string.labelModeWGamCare) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.wgumcare));
			colorString = string;
			break;
		}
		case 6: {
			modeName = "【" + getString(R.string.labelModeSoft) + "】";
			String string = String.format(Locale.US, "%08x", getColor(R.color.color_Custom_text));
			colorString = string;
			break;
		}
		}

		// The resource is formatted with the hex color first and the mode label second; an empty
		// color is passed through as is, because substring(2) on "" would throw
		// StringIndexOutOfBoundsException.
		String rec = getString(R.string.recommend_course_title, colorString.isEmpty() ? colorString : colorString.substring(2), modeName);
		// The formatted resource carries HTML markup, so it is parsed into styled text instead of
		// being shown raw.
		titleText.setText(Html.fromHtml(rec, Html.FROM_HTML_MODE_COMPACT));

		applyModeStyle(mode1Text, mode1Course);
		setInfoVisibility(mode1InfoIcon, mode1Course);

		applyModeStyle(mode2Text, mode2Course);
		setInfoVisibility(mode2InfoIcon, mode2Course);

		applyModeStyle(mode3Text, mode3Course);
		setInfoVisibility(mode3InfoIcon, mode3Course);

		// These labels are the course names written by applyModeStyle, so this check must run
		// after the three applyModeStyle calls.
		String mode2TextString = mode2Text.getText().toString();
		String mode3TextString = mode3Text.getText().toString();
		boolean modeCustom1 = mode2TextString.equals(getString(R.string.labelCustom) + " 1");
		boolean modeCustom2 = mode3TextString.equals(getString(R.string.labelCustom) + " 2");
		// The note is message1, then message2 plus " 1" and/or message2 plus " 2", then message3;
		// with neither match customText keeps its layout visibility.
		if (modeCustom1 || modeCustom2) {
			String customMessage = getString(R.string.info_custom_message1);
			if (modeCustom1 && modeCustom2) {
				customMessage += getString(R.string.info_custom_message2) + " 1 " + getString(R.string.info_custom_message2) + " 2";
			} else if (modeCustom1) {
				customMessage += getString(R.string.info_custom_message2) + " 1";
			} else if (modeCustom2) {
				customMessage += getString(R.string.info_custom_message2) + " 2";
			}
			customMessage += getString(R.string.info_custom_message3);
			customText.setText(customMessage);
			customText.setVisibility(View.VISIBLE);
		}

		String recommendModeName = "";
		// Only modes 1 to 3 get a recommend icon; 0, 4, 5, 6 and unknown values leave the name
		// empty.
		switch (recommendMode)  {
		case 1:
			recommendModeName = getString(R.string.labelModeWClean);
			break;
		case 2:
			recommendModeName = getString(R.string.labelModeNormal);
			break;
		case 3:
			recommendModeName = getString(R.string.labelModeSoft);
			break;
		case 0:
		case 4:
		case 5:
		case 6:
		default:
			// それ以外は推奨表示なしとする
			break;
		}

		// The slots are tested in order and only the first course whose name starts with the label
		// gets an icon, so at most one icon is shown; matching on the prefix also accepts names
		// that extend the label.
		if (0 < recommendModeName.length()) {
			if (mode1Name.startsWith(recommendModeName)) {
				recommend1Icon.setVisibility(View.VISIBLE);
			} else if (mode2Name.startsWith(recommendModeName)) {
				recommend2Icon.setVisibility(View.VISIBLE);
			} else if (mode3Name.startsWith(recommendModeName)) {
				recommend3Icon.setVisibility(View.VISIBLE);
			}
		}

		// 推奨モードに応じた切り替えの注意書きを表示する
		if (recommendMode == 1) {
			switchingDescText.setText(R.string.courseSwitchingDesc_1_WClean);
		} else if (recommendMode == 2) {
			switchingDescText.setText(R.string.courseSwitchingDesc_1_Normal);
		} else {
			// それ以外は注意書きを非表示とする
			switchingDescText.setVisibility(View.GONE);
		}

		// 次へボタン クリック
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 連打防止
				nextButton.setClickable(false);

				// ユーザ登録 画面に遷移 次へフラグON
				Intent intent = new Intent(CourseDescription3Activity.this, MainUserRegistrationActivity.class);
				// This extra is the only difference from the back paths, which start the same
				// screen without it; CLEAR_TOP brings back an existing registration screen in the
				// task instead of stacking a new one.
				intent.putExtra("next", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		});

		mode1InfoIcon.setOnClickListener(modeInfoListener);
		mode2InfoIcon.setOnClickListener(modeInfoListener);
		mode3InfoIcon.setOnClickListener(modeInfoListener);
	}

	/**
	 * The predicates are tested in a fixed order (WClean, Normal, Soft, Sensitive, WGumCare), and
	 * the first match picks the corner background. Any other course falls through to the custom
	 * background. Text and text color are the same in every branch, so only the background
	 * differs.
	 */
	public final void applyModeStyle(final TextView text, BrushingCourse course) {
		final Resources res = getResources();
		if (course.isWCleanMode(getApplicationContext())) {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.wclean_mode_corners, null));
		} else if (course.isNormalMode(getApplicationContext())) {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.normal_mode_corners, null));
		} else if (course.isSoftMode(getApplicationContext())) {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.soft_mode_corners, null));
		} else if (course.isSensitiveMode(getApplicationContext())) {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.sensitive_mode_corners, null));
		} else if (course.isWGumCareMode(getApplicationContext())) {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.wgumcare_mode_corners, null));
		} else {
			text.setText(course.courseName);
			text.setTextColor(getColor(R.color.base1));
			text.setBackground(res.getDrawable(R.drawable.custom_mode_corners, null));
		}
	}

	/**
	 * Mode number 6 (custom) gets INVISIBLE rather than GONE, so the icon keeps its space and the
	 * row layout does not shift.
	 */
	public final void setInfoVisibility(final ImageView infoView, final BrushingCourse course) {
		// モード番号6(カスタム)はインフォを非表示にする
		int modeNum = course.detectModeNum(getApplicationContext());
		infoView.setVisibility(modeNum == 6 ? View.INVISIBLE : View.VISIBLE);
	}

	class ModeInfoClickListener implements View.OnClickListener {

		@Override
		public final void onClick(View view) {
			// 連打防止
			view.setClickable(false);

			int modeNum = 0;
			switch (view.getId()) {
			case R.id.course_desc3_mode1_info:
				// The dialog content is chosen by customModeNum, while setInfoVisibility uses
				// detectModeNum.
				modeNum = mode1Course.customModeNum;
				break;
			case R.id.course_desc3_mode2_info:
				modeNum = mode2Course.customModeNum;
				break;
			case R.id.course_desc3_mode3_info:
				modeNum = mode3Course.customModeNum;
				break;
			default:
				break;
			}

			// ダイアログの画像
			final int image;
			// ダイアログのmodeタイトルの色
			final int color;
			// ダイアログのmodeタイトル
			final String modeTitle;
			// ダイアログのmode説明
			final String modeMessage;

			// Values 1 to 5 pick an image, color, title and text. Anything else, including 0 from
			// an unmatched view id, gives image 0, color 0 and empty strings, and the dialog is
			// still shown.
			switch (modeNum) {
			case 1:
				image = R.drawable.mode_wclean;
				color = getColor(R.color.wclean);
				modeTitle = getString(R.string.labelModeWClean);
				modeMessage = getString(R.string.textModeWCleanExplain);
				break;
			case 2:
				image = R.drawable.mode_normal;
				color = getColor(R.color.normal);
				modeTitle = getString(R.string.labelModeNormal);
				modeMessage = getString(R.string.textModeNormalExplain);
				break;
			case 3:
				image = R.drawable.mode_soft;
				color = getColor(R.color.soft);
				modeTitle = getString(R.string.labelModeSoft);
				modeMessage = getString(R.string.textModeSoftExplain);
				break;
			case 4:
				image = R.drawable.mode_sensitive;
				color = getColor(R.color.sensitive);
				modeTitle = getString(R.string.labelModeSensitive);
				modeMessage = getString(R.string.textModeSensitiveExplain);
				break;
			case 5:
				image = R.drawable.mode_wgumcare;
				color = getColor(R.color.wgumcare);
				modeTitle = getString(R.string.labelModeWGamCare);
				modeMessage = getString(R.string.textModeWGumCareExplain);
				break;
			default:
				image = 0;
				color = 0;
				modeTitle = "";
				modeMessage = "";
				break;
			}

			// If no inflater is returned, no dialog opens and the tapped icon stays unclickable.
			final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (layoutInflater != null) {

				// The view is inflated without a parent because the dialog supplies its own
				// container through setView.
				final View layout = layoutInflater.inflate(R.layout.dialog_mode_detail, null);

				final ImageView imgMode = layout.findViewById(R.id.img_mode);
				imgMode.setImageResource(image);

				// ダイアログ ここから
				final TextView contentTitle = (TextView) layout.findViewById(R.id.txt_title_mode);
				// This close button is wired to dismiss the dialog only after show() has been
				// called below.
				final Button btn = (Button) layout.findViewById(R.id.mode_dialog_btn);

				contentTitle.setText(modeTitle);
				contentTitle.setTextColor(color);

				final TextView contentMsg = (TextView) layout.findViewById(R.id.txt_desc_mode);
				contentMsg.setText(modeMessage);

				// ダイアログ 作成
				AlertDialog.Builder builder = new AlertDialog.Builder(CourseDescription3Activity.this);
				builder.setView(layout);
				AlertDialog dialog = builder.create();

				// ダイアログ 閉じた時の処理
				dialog.setOnDismissListener(new CourseDescriptionDismissListener(CourseDescription3Activity.this));
				// ダイアログ中のキー操作
				dialog.setOnKeyListener(new BackKeyListener());

				// ダイアログ 表示
				dialog.show();

				// 閉じるボタン押下時
				btn.setOnClickListener(new DialogDismissClickListener3(dialog));
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// ユーザ登録 画面に戻る
		Intent intent = new Intent(CourseDescription3Activity.this, MainUserRegistrationActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		finish();
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The class's simple name is reported as the screen name on every resume, not only on
		// first display.
		AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);
	}
}
