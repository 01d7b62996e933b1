/*
 * Shows the result of one brushing session as up to three cards (press, angle and movement), each
 * drawn from a pair of upper and lower int arrays held by the shared SelectionState singleton, and
 * sends the session's raw results to the server. onCreate shows or hides each card depending on
 * whether both arrays of its pair are non-null, and picks the card's description from the array
 * values. It registers an inflate listener on the card's ViewStub before making the stub visible,
 * so the tooth canvases are filled and the loading mask is hidden as the stub inflates. onCreate
 * also decides which follow-up screen the close button leads to, and that button saves the two
 * press bitmaps as PNG files before navigating and finishing. onCancelApi shows a short notice for
 * three seconds when the web request is cancelled.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import app.input.SelectionState;
import app.listeners.FeedbackResponseCallback;
import app.trend.AngleDetector;
import app.trend.Interpreter;
import app.trend.StrokeTracker;

import com.panasonic.oraldoltz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas2;
import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas3;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import profile.UserProfileKey;

import ui.notification.FeedbackExplainDialog;
import ui.notification.ProgressDialogFragment;

import preference.PreferenceStore;

import kotlinx.coroutines.Job;

/**
 * Implements the explain dialog's dismiss callback and the web API cancel callback; onCreate
 * registers this instance with WebApiManager.setListener(this).
 */
public class FeedbackActivity extends BaseActivity implements FeedbackExplainDialog.FeedbackDismissListener, WebApiManager.CancelAction {
    public static final int NO_ARG = 0;

    /**
     * View fields are bound once in onCreate by findViewById after setContentView and are used by
     * the later visibility logic.
     */
    public ImageView pressIcon4;

    public TextView unknownText;

    public ImageView pressIcon1;

    public TextView sensitiveText;

    public ImageView infoButton;

    public Button closeButton;

    public TextView descText;

    public TextView angleDescText;

    public TextView moveDescText;

    /**
     * Covers the press card until the stub's inflate listener has filled both canvases; the
     * listener then sets it INVISIBLE.
     */
    public RelativeLayout pressMask;

    /**
     * Holds the press canvases until inflated; the OnInflateListener set in onCreate configures
     * them at that moment.
     */
    public ViewStub pressStub;

    public ImageView pressTitleImage = null;

    public TextView pressTitleText = null;

    public TextView pressLeftText = null;

    public TextView pressRightText = null;

    public ImageView pressIcon3 = null;

    public TextView strengthHighText = null;

    public ImageView pressIcon2 = null;

    public TextView strengthRowText = null;

    public ImageView pressIcon5 = null;

    public TextView justText = null;

    public ImageView angleTitleImage = null;

    public TextView angleTitleText = null;

    public TextView angleLeftText = null;

    public TextView angleRightText = null;

    public ImageView angleIcon3 = null;

    public TextView bigGap45Text = null;

    public ImageView angleIcon2 = null;

    public TextView gap45Text = null;

    public ImageView angleIcon5 = null;

    public TextView justAngleText = null;

    public ImageView unknownAngleIcon = null;

    public TextView unknownAngleText = null;

    public TextView angleInfoText = null;

    public RelativeLayout angleMask;

    public ViewStub angleStub;

    public ImageView moveTitleImage = null;

    public TextView moveTitleText = null;

    public TextView moveLeftText = null;

    public TextView moveRightText = null;

    public ImageView moveIcon3 = null;

    public TextView errMoveText = null;

    public ImageView moveIcon5 = null;

    public TextView justMoveText = null;

    public ImageView unknownMoveIcon = null;

    public TextView unknownMoveText = null;

    public RelativeLayout moveMask;

    public ViewStub moveStub;

    public TextView nicknameText = null;

    /**
     * Used by the info button to show FeedbackExplainDialog.
     */
    public FragmentManager fragmentManager;

    /**
     * Bound to the main looper in the constructor, so the delayed stub work posted from onResume
     * runs on the UI thread.
     */
    public Handler handler;

    /**
     * Null until pressStub inflates; the close button reads both bitmaps from these to write the
     * PNG files.
     */
    public ToothTypeBitmapCanvas upperPressCanvas = null;
    public ToothTypeBitmapCanvas lowerPressCanvas = null;

    /**
     * Null until angleStub inflates; filled from the angle array pair.
     */
    public ToothTypeBitmapCanvas2 upperAngleCanvas = null;
    public ToothTypeBitmapCanvas2 lowerAngleCanvas = null;

    /**
     * Null until moveStub inflates; filled from the move array pair.
     */
    public ToothTypeBitmapCanvas3 upperMoveCanvas = null;
    public ToothTypeBitmapCanvas3 lowerMoveCanvas = null;

    /**
     * Set in onCreate from SelectionState.instance, which is created there if it does not exist
     * yet.
     */
    public SelectionState dataHolder = null;

    /**
     * These refer to the same arrays held by the SelectionState (Java assigns references), not
     * copies; each pair is used only when both its arrays are non-null.
     */
    public int[] upperPressValues;
    public int[] lowerPressValues;
    public int[] upperAngleValues;
    public int[] lowerAngleValues;
    public int[] upperMoveValues;
    public int[] lowerMoveValues;

    public AlertDialog alertDialog = null;
    /**
     * Progress dialog shown in onCreate before postFinishBrushing is called.
     */
    public ProgressDialogFragment waitDialog = null;


    /**
     * The handler is created here, before onCreate, so it exists whenever onResume posts to it.
     */
    public FeedbackActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Keeps a dataHolder that was already set; otherwise uses the process-wide SelectionState,
        // creating it on first use so the reads below never hit a null holder.
        if (dataHolder == null) {
            if (SelectionState.instance == null) {
                SelectionState.instance = new SelectionState();
            }
            dataHolder = SelectionState.instance;
        }

        // Maps the holder's six arrays onto press, angle and move pairs; any of them may be null,
        // and a null array hides its whole card below.
        SelectionState state = dataHolder;
        upperPressValues = state.rowIndexes;
        lowerPressValues = state.columnIndexes;
        upperAngleValues = state.selectedIndexes;
        lowerAngleValues = state.pendingIndexes;
        upperMoveValues = state.hiddenIndexes;
        lowerMoveValues = state.disabledIndexes;

        pressIcon4 = (ImageView) findViewById(R.id.ic_push4);
        unknownText = (TextView) findViewById(R.id.feedback_unknown_text);
        pressIcon1 = (ImageView) findViewById(R.id.ic_push1);
        sensitiveText = (TextView) findViewById(R.id.feedback_sensitive_text);
        infoButton = (ImageView) findViewById(R.id.btn_info);
        closeButton = (Button) findViewById(R.id.feedback_btn_close);
        descText = (TextView) findViewById(R.id.feedback_desc);
        angleDescText = (TextView) findViewById(R.id.feedback_angle_desc);
        moveDescText = (TextView) findViewById(R.id.feedback_move_desc);
        pressMask = (RelativeLayout) findViewById(R.id.bitmap_progress_mask);
        pressStub = (ViewStub) findViewById(R.id.view_stub_bitmap);
        pressTitleImage = (ImageView) findViewById(R.id.ResultPushingTitleImage);
        pressTitleText = (TextView) findViewById(R.id.ResultPushingTitleText);
        pressLeftText = (TextView) findViewById(R.id.pressed_left);
        pressRightText = (TextView) findViewById(R.id.pressed_right);
        pressIcon3 = (ImageView) findViewById(R.id.ic_push3);
        strengthHighText = (TextView) findViewById(R.id.feedback_strength_high_text);
        pressIcon2 = (ImageView) findViewById(R.id.ic_push2);
        strengthRowText = (TextView) findViewById(R.id.feedback_strength_row_text);
        pressIcon5 = (ImageView) findViewById(R.id.ic_push5);
        justText = (TextView) findViewById(R.id.feedback_just_text);
        angleTitleImage = (ImageView) findViewById(R.id.ResultBrushingAngleTitleImage);
        angleTitleText = (TextView) findViewById(R.id.ResultBrushingAngleTitleText);
        angleLeftText = (TextView) findViewById(R.id.angle_left);
        angleRightText = (TextView) findViewById(R.id.angle_right);
        angleIcon3 = (ImageView) findViewById(R.id.ic_angle_3);
        bigGap45Text = (TextView) findViewById(R.id.feedback_big_gap45_text);
        angleIcon2 = (ImageView) findViewById(R.id.ic_angle_2);
        gap45Text = (TextView) findViewById(R.id.feedback_gap45_text);
        angleIcon5 = (ImageView) findViewById(R.id.ic_angle_5);
        justAngleText = (TextView) findViewById(R.id.feedback_just_angle_text);
        unknownAngleIcon = (ImageView) findViewById(R.id.ic_angle_unknown);
        unknownAngleText = (TextView) findViewById(R.id.feedback_angle_unknown_text);
        angleInfoText = (TextView) findViewById(R.id.feedback_angle_info);
        angleMask = (RelativeLayout) findViewById(R.id.bitmap_progress_mask2);
        angleStub = (ViewStub) findViewById(R.id.view_stub_bitmap2);
        moveTitleImage = (ImageView) findViewById(R.id.ResultBrushingMoveTitleImage);
        moveTitleText = (TextView) findViewById(R.id.ResultBrushingMoveTitleText);
        moveLeftText = (TextView) findViewById(R.id.move_left);
        moveRightText = (TextView) findViewById(R.id.move_right);
        moveIcon3 = (ImageView) findViewById(R.id.ic_move_3);
        errMoveText = (TextView) findViewById(R.id.feedback_err_move_text);
        moveIcon5 = (ImageView) findViewById(R.id.ic_move_5);
        justMoveText = (TextView) findViewById(R.id.feedback_just_move_text);
        unknownMoveIcon = (ImageView) findViewById(R.id.ic_move_unknown);
        unknownMoveText = (TextView) findViewById(R.id.feedback_move_unknown_text);
        moveMask = (RelativeLayout) findViewById(R.id.bitmap_progress_mask3);
        moveStub = (ViewStub) findViewById(R.id.view_stub_bitmap3);
        nicknameText = (TextView) findViewById(R.id.name_text);

        // The stored nickname plus the suffix string becomes the header text.
        String nickname = PreferenceStore.getString(this, UserProfileKey.USER_PROFILE_NICKNAME);
        nickname += getString(R.string.nicknameSuffix);

        nicknameText.setText(nickname);

        // push

        if (upperPressValues != null && lowerPressValues != null) {
            // Press card path: runs only when both press arrays exist, which also lets the helper
            // methods below index them without a null check.
            pressMask.setVisibility(View.VISIBLE);
            pressTitleImage.setVisibility(View.VISIBLE);
            pressTitleText.setVisibility(View.VISIBLE);
            pressLeftText.setVisibility(View.VISIBLE);
            pressRightText.setVisibility(View.VISIBLE);
            pressIcon3.setVisibility(View.VISIBLE);
            strengthHighText.setVisibility(View.VISIBLE);
            pressIcon2.setVisibility(View.VISIBLE);
            strengthRowText.setVisibility(View.VISIBLE);
            pressIcon5.setVisibility(View.VISIBLE);
            justText.setVisibility(View.VISIBLE);
            findViewById(R.id.press_card_background).setVisibility(View.VISIBLE);
            findViewById(R.id.press_card_bottom_space).setVisibility(View.VISIBLE);


            pressStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                                               @Override
                                               public void onInflate(ViewStub stub, View inflated) {
                                                   upperPressCanvas = (ToothTypeBitmapCanvas) inflated.findViewById(R.id.view_bitmap_upper);
                                                   upperPressCanvas.setPackageName(getPackageName());
                                                   upperPressCanvas.setUpperPosition(true);
                                                   upperPressCanvas.setIsForResult(true);
                                                   upperPressCanvas.applyPushResults(upperPressValues, lowerPressValues);

                                                   lowerPressCanvas = (ToothTypeBitmapCanvas) inflated.findViewById(R.id.view_bitmap_lower);
                                                   lowerPressCanvas.setPackageName(getPackageName());
                                                   lowerPressCanvas.setUpperPosition(false);
                                                   lowerPressCanvas.setIsForResult(true);
                                                   lowerPressCanvas.applyPushResults(upperPressValues, lowerPressValues);

                                                   pressMask.setVisibility(View.INVISIBLE);
                                               }
                                           }
            );
            // Setting an uninflated ViewStub to VISIBLE inflates it, so the listener above already
            // runs here in onCreate rather than waiting for onResume.
            pressStub.setVisibility(View.VISIBLE);
            pressIcon4.setVisibility(View.VISIBLE);
            unknownText.setVisibility(View.VISIBLE);

            // The two alternatives together reduce to hasSensitiveTooth() alone: the sensitive
            // icon and text show whenever any press value is 3, whatever the -1 values are.
            if ((hasUnratedTooth() && hasSensitiveTooth()) || (!hasUnratedTooth() && hasSensitiveTooth())) {
                pressIcon1.setVisibility(View.VISIBLE);
                sensitiveText.setVisibility(View.VISIBLE);
            } else {
                pressIcon1.setVisibility(View.INVISIBLE);
                sensitiveText.setVisibility(View.INVISIBLE);
            }

            descText.setVisibility(View.VISIBLE);
            StringBuilder descTextBuilder = new StringBuilder();

            // When any press value is -1, textFeedBackDesc1 leads the text, and each later branch
            // adds a newline before its own string only in that case, so the text never starts
            // with a blank line.
            boolean containsUnrated = hasUnratedTooth();
            if (containsUnrated) {
                descTextBuilder.append(getString(R.string.textFeedBackDesc1));
            }

            // Order of precedence: a 2 at indices 0 or 2 and elsewhere gives Desc6, only at 0 or 2
            // gives Desc2, only elsewhere gives Desc3; with no 2 at all, the loops below choose
            // Desc4 or Desc5.
            if (hasHighPressOnKeyTeeth() && hasHighPressOnOtherTeeth()) {
                if (containsUnrated) {
                    descTextBuilder.append("\n");
                }
                descTextBuilder.append(getString(R.string.textFeedBackDesc6));
            } else if (hasHighPressOnKeyTeeth()) {
                if (containsUnrated) {
                    descTextBuilder.append("\n");
                }
                descTextBuilder.append(getString(R.string.textFeedBackDesc2));
            } else if (hasHighPressOnOtherTeeth()) {
                if (containsUnrated) {
                    descTextBuilder.append("\n");
                }
                descTextBuilder.append(getString(R.string.textFeedBackDesc3));
            } else {

                // Reached only when no press value is 2. The loops record whether a 0 appears and
                // whether a 1 or 2 appears; values -1 and 3 set neither flag.
                boolean hasNoPressure = false;
                boolean hasPressure = false;

                for (int i = 0; i < upperPressValues.length; ++i) {
                    if (upperPressValues[i] == 0) {
                        hasNoPressure = true;
                    }
                    if (upperPressValues[i] == 1 || upperPressValues[i] == 2) {
                        hasPressure = true;
                    }
                }

                for (int i = 0; i < lowerPressValues.length; ++i) {
                    if (lowerPressValues[i] == 0) {
                        hasNoPressure = true;
                    }
                    if (lowerPressValues[i] == 1 || lowerPressValues[i] == 2) {
                        hasPressure = true;
                    }
                }

                // Example: upper {0,0,3} and lower {0,-1,0} give hasNoPressure true and
                // hasPressure false, so Desc4 is chosen, and the -1 puts Desc1 plus a newline in
                // front of it.
                boolean onlyNoPressure = hasNoPressure && !hasPressure;

                if (onlyNoPressure) {
                    if (containsUnrated) {
                        descTextBuilder.append("\n");
                    }
                    descTextBuilder.append(getString(R.string.textFeedBackDesc4));
                } else {
                    if (containsUnrated) {
                        descTextBuilder.append("\n");
                    }
                    descTextBuilder.append(getString(R.string.textFeedBackDesc5));
                }
            }

            descText.setText(descTextBuilder.toString());
        } else {
            // GONE rather than INVISIBLE, so the missing press card takes no space and the
            // following cards move up.
            pressStub.setVisibility(View.GONE);
            pressMask.setVisibility(View.GONE);
            pressIcon4.setVisibility(View.GONE);
            unknownText.setVisibility(View.GONE);
            pressIcon1.setVisibility(View.GONE);
            sensitiveText.setVisibility(View.GONE);
            pressTitleImage.setVisibility(View.GONE);
            pressTitleText.setVisibility(View.GONE);
            pressLeftText.setVisibility(View.GONE);
            pressRightText.setVisibility(View.GONE);
            pressIcon3.setVisibility(View.GONE);
            strengthHighText.setVisibility(View.GONE);
            pressIcon2.setVisibility(View.GONE);
            strengthRowText.setVisibility(View.GONE);
            pressIcon5.setVisibility(View.GONE);
            justText.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            findViewById(R.id.press_card_background).setVisibility(View.GONE);
            findViewById(R.id.press_card_bottom_space).setVisibility(View.GONE);
        }
        // angle

        if (upperAngleValues != null && lowerAngleValues != null) {
            // Angle card path, mirroring the press card: every angle view is made visible and the
            // mask covers the card until the stub's listener has composed both bitmaps.
            angleMask.setVisibility(View.VISIBLE);
            angleTitleImage.setVisibility(View.VISIBLE);
            angleTitleText.setVisibility(View.VISIBLE);
            angleLeftText.setVisibility(View.VISIBLE);
            angleRightText.setVisibility(View.VISIBLE);
            angleIcon3.setVisibility(View.VISIBLE);
            bigGap45Text.setVisibility(View.VISIBLE);
            angleIcon2.setVisibility(View.VISIBLE);
            gap45Text.setVisibility(View.VISIBLE);
            angleIcon5.setVisibility(View.VISIBLE);
            justAngleText.setVisibility(View.VISIBLE);
            unknownAngleIcon.setVisibility(View.VISIBLE);
            unknownAngleText.setVisibility(View.VISIBLE);
            angleInfoText.setVisibility(View.VISIBLE);
            angleMask.setVisibility(View.VISIBLE);
            findViewById(R.id.angle_card_background).setVisibility(View.VISIBLE);
            findViewById(R.id.angle_card_bottom_space).setVisibility(View.VISIBLE);

            angleStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                                               @Override
                                               public void onInflate(ViewStub stub, View inflated) {
                                                   upperAngleCanvas = (ToothTypeBitmapCanvas2) inflated.findViewById(R.id.view_bitmap_upper2);
                                                   upperAngleCanvas.setPackageName(getPackageName());
                                                   upperAngleCanvas.setUpperPosition(true);
                                                   upperAngleCanvas.composeBitmap(upperAngleValues, lowerAngleValues);

                                                   lowerAngleCanvas = (ToothTypeBitmapCanvas2) inflated.findViewById(R.id.view_bitmap_lower2);
                                                   lowerAngleCanvas.setPackageName(getPackageName());
                                                   lowerAngleCanvas.setUpperPosition(false);
                                                   lowerAngleCanvas.composeBitmap(upperAngleValues, lowerAngleValues);

                                                   angleMask.setVisibility(View.INVISIBLE);
                                               }
                                           }
            );
            // This inflates the stub and runs the listener above.
            angleStub.setVisibility(View.VISIBLE);
            angleDescText.setVisibility(View.VISIBLE);


            // Checked from strongest to weakest: all values 2 gives Desc5, any 2 gives Desc4, all
            // 1 gives Desc3, any 1 gives Desc2, otherwise Desc1. Values of -1 are skipped by
            // allAngleValuesAre. For example, upper {1,-1} and lower {1,1} contain no 2 but are
            // all 1, so Desc3 is chosen. Arrays made only of -1 pass the first test and get Desc5.
            if (allAngleValuesAre(2)) {
                angleDescText.setText(getString(R.string.angleFeedbackDesc5));
            } else if (containsAngleValue(2)) {
                angleDescText.setText(getString(R.string.angleFeedbackDesc4));
            } else if (allAngleValuesAre(1)) {
                angleDescText.setText(getString(R.string.angleFeedbackDesc3));
            } else if (containsAngleValue(1)) {
                angleDescText.setText(getString(R.string.angleFeedbackDesc2));
            } else {
                angleDescText.setText(getString(R.string.angleFeedbackDesc1));
            }

        } else {
            // Both angle arrays are not present, so the whole angle card, including its
            // description, is removed from the layout.
            angleMask.setVisibility(View.GONE);
            angleStub.setVisibility(View.GONE);
            angleTitleImage.setVisibility(View.GONE);
            angleTitleText.setVisibility(View.GONE);
            angleLeftText.setVisibility(View.GONE);
            angleRightText.setVisibility(View.GONE);
            angleIcon3.setVisibility(View.GONE);
            bigGap45Text.setVisibility(View.GONE);
            angleIcon2.setVisibility(View.GONE);
            gap45Text.setVisibility(View.GONE);
            angleIcon5.setVisibility(View.GONE);
            justAngleText.setVisibility(View.GONE);
            unknownAngleIcon.setVisibility(View.GONE);
            unknownAngleText.setVisibility(View.GONE);
            angleInfoText.setVisibility(View.GONE);
            angleDescText.setVisibility(View.GONE);
            findViewById(R.id.angle_card_background).setVisibility(View.GONE);
            findViewById(R.id.angle_card_bottom_space).setVisibility(View.GONE);
        }

        // move

        if (upperMoveValues != null && lowerMoveValues != null) {
            // Movement card path, built the same way as the other two cards: the views are made
            // visible and the mask covers the card until inflation.
            moveMask.setVisibility(View.VISIBLE);
            moveTitleImage.setVisibility(View.VISIBLE);
            moveTitleText.setVisibility(View.VISIBLE);
            moveLeftText.setVisibility(View.VISIBLE);
            moveRightText.setVisibility(View.VISIBLE);
            moveIcon3.setVisibility(View.VISIBLE);
            errMoveText.setVisibility(View.VISIBLE);
            moveIcon5.setVisibility(View.VISIBLE);
            justMoveText.setVisibility(View.VISIBLE);
            unknownMoveIcon.setVisibility(View.VISIBLE);
            unknownMoveText.setVisibility(View.VISIBLE);
            moveMask.setVisibility(View.VISIBLE);
            findViewById(R.id.move_card_background).setVisibility(View.VISIBLE);
            findViewById(R.id.move_card_bottom_space).setVisibility(View.VISIBLE);


            moveStub.setOnInflateListener(new ViewStub.OnInflateListener() {
                                              @Override
                                              public void onInflate(ViewStub stub, View inflated) {
                                                  upperMoveCanvas = (ToothTypeBitmapCanvas3) inflated.findViewById(R.id.view_bitmap_upper3);
                                                  upperMoveCanvas.setPackageName(getPackageName());
                                                  upperMoveCanvas.setUpperPosition(true);
                                                  upperMoveCanvas.composeBitmap(upperMoveValues, lowerMoveValues);

                                                  lowerMoveCanvas = (ToothTypeBitmapCanvas3) inflated.findViewById(R.id.view_bitmap_lower3);
                                                  lowerMoveCanvas.setPackageName(getPackageName());
                                                  lowerMoveCanvas.setUpperPosition(false);
                                                  lowerMoveCanvas.composeBitmap(upperMoveValues, lowerMoveValues);

                                                  moveMask.setVisibility(View.INVISIBLE);
                                              }
                                          }
            );
            // This inflates the stub and fires the listener above.
            moveStub.setVisibility(View.VISIBLE);
            moveDescText.setVisibility(View.VISIBLE);


            // Looks for any value 1. The upper scan stops at the first hit, and the lower array is
            // scanned only if the upper one had none.
            boolean containsSlowMove = false;
            for (int i = 0; i < upperMoveValues.length; ++i) {
                if (upperMoveValues[i] == 1) {
                    containsSlowMove = true;
                    break;
                }
            }
            if (!containsSlowMove) {
                for (int i = 0; i < lowerMoveValues.length; ++i) {
                    if (lowerMoveValues[i] == 1) {
                        containsSlowMove = true;
                        break;
                    }
                }
            }

            // With no value 1 the description is set to an empty string, but the view itself stays
            // VISIBLE.
            if (containsSlowMove) {
                moveDescText.setText(getString(R.string.moveFeedbackDesc1));
            } else {
                moveDescText.setText("");
            }

        } else {
            // Both move arrays are not present, so the movement card is removed from the layout.
            moveMask.setVisibility(View.GONE);
            moveStub.setVisibility(View.GONE);
            moveTitleImage.setVisibility(View.GONE);
            moveTitleText.setVisibility(View.GONE);
            moveLeftText.setVisibility(View.GONE);
            moveRightText.setVisibility(View.GONE);
            moveIcon3.setVisibility(View.GONE);
            errMoveText.setVisibility(View.GONE);
            moveIcon5.setVisibility(View.GONE);
            justMoveText.setVisibility(View.GONE);
            unknownMoveIcon.setVisibility(View.GONE);
            unknownMoveText.setVisibility(View.GONE);
            moveDescText.setVisibility(View.GONE);
            findViewById(R.id.move_card_background).setVisibility(View.GONE);
            findViewById(R.id.move_card_bottom_space).setVisibility(View.GONE);
        }

        fragmentManager = getSupportFragmentManager();

        // The explain dialog is shown through the fragment manager stored just above; its
        // dismissal comes back through the empty onFeedbackDismissed.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new FeedbackExplainDialog()).show(fragmentManager, "feedbackExplainDialog");
            }
        });

        // FollowUp

        Intent intent = null;
        // The day counter and the flags read below come from the private "FollowUp" preferences; a
        // missing elapsedDay reads as 0, which matches no rule, so the follow-up screen is
        // skipped.
        SharedPreferences prefs = getSharedPreferences("FollowUp", Context.MODE_PRIVATE);
        int elapsedDay = prefs.getInt("elapsedDay", 0);
        // Matches days 31, 61, ... up to 691 (721 is excluded by the upper bound). Since the
        // middle test forces the remainder to 0, the last test compares the stored count with 1.
        // For example, day 61 with count 0 opens FollowUpQuestionActivity, while with count 1 it
        // opens nothing here.
        if ((elapsedDay > 30 && elapsedDay < 721)
                && (((elapsedDay - 1) % 30) == 0)
                && (((elapsedDay - 1) % 30) + 1 != prefs.getInt("count", -1))) {
            intent = new Intent(FeedbackActivity.this, FollowUpQuestionActivity.class);
        }

        // Fixed milestone days, each used only while its dayN flag is false: days 1, 2, 3 and 31
        // open the comment screen with followUpMilestone set, and days 10, 17 and 24 open the
        // question screen.
        if (intent == null) {
            switch (elapsedDay) {
                case 1:
                    if (!prefs.getBoolean("day1", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpCommentActivity.class);
                        intent.putExtra("followUpMilestone", true);
                    }
                    break;
                case 2:
                    if (!prefs.getBoolean("day2", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpCommentActivity.class);
                        intent.putExtra("followUpMilestone", true);
                    }
                    break;
                case 3:
                    if (!prefs.getBoolean("day3", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpCommentActivity.class);
                        intent.putExtra("followUpMilestone", true);
                    }
                    break;
                case 10:
                    if (!prefs.getBoolean("day10", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpQuestionActivity.class);
                    }
                    break;
                case 17:
                    if (!prefs.getBoolean("day17", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpQuestionActivity.class);
                    }
                    break;
                case 24:
                    if (!prefs.getBoolean("day24", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpQuestionActivity.class);
                    }
                    break;
                // Day 31 reaches this case only when the monthly rule above did not fire, that is,
                // when the stored count equals 1.
                case 31:
                    if (!prefs.getBoolean("day31", false)) {
                        intent = new Intent(FeedbackActivity.this, FollowUpCommentActivity.class);
                        intent.putExtra("followUpMilestone", true);
                    }
                    break;
            }
        }

        // A follow-up target carries the day number as followUpAfter. Without one, the
        // after-brushing question opens unless isJustRightSelected is true. If neither applies,
        // intent stays null and the close button only finishes.
        if (intent != null) {
            intent.putExtra("followUpAfter", elapsedDay);
        } else if (!ApplicationCustom.prefs.getBoolean("isJustRightSelected", false)) {
            intent = new Intent(FeedbackActivity.this, AfterBrushingQuestionActivity.class);
        }

        // The label tells the user whether closing leads to another screen (btnNext) or straight
        // back (btnCloseToMain).
        closeButton.setText((intent != null) ? R.string.btnNext : R.string.btnCloseToMain);
        // Copied into a final local so the anonymous click listener can capture it.
        Intent finalIntent = intent;

        // Saves the press images first, then starts the chosen screen if any, and always finishes
        // this activity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWindow().getDecorView().getRootView();

                // Images exist only when the press card was shown, because only then were the
                // press canvases created.
                if (upperPressValues != null && lowerPressValues != null) {
                    try {
                        // The fb_image directory under app-private storage is created on first
                        // use.
                        File imagePath = new File(getApplicationContext().getFilesDir(), "fb_image");
                        if (!imagePath.exists()) {
                            imagePath.mkdirs();
                        }

                        // Every file in the directory is deleted first, so only the two images
                        // written below remain; listFiles returns null if the path cannot be
                        // listed, and the null check covers that.
                        File[] files = imagePath.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                files[i].delete(); // 파일삭제
                            }
                        }

                        String upperFilename;
                        String lowerFilename;

                        // The file name records which press markers were present. For example, any
                        // 3 with no -1 gives fb_sensitive.pngUPPER and fb_sensitive.pngLOWER; with
                        // both present, the sensitive_and_unrated names are used.
                        if (hasUnratedTooth() && hasSensitiveTooth()) {
                            upperFilename = "fb_sensitive_and_unrated.pngUPPER";
                            lowerFilename = "fb_sensitive_and_unrated.pngLOWER";
                        } else if (hasUnratedTooth()) {
                            upperFilename = "fb_unrated.pngUPPER";
                            lowerFilename = "fb_unrated.pngLOWER";
                        } else if (hasSensitiveTooth()) {
                            upperFilename = "fb_sensitive.pngUPPER";
                            lowerFilename = "fb_sensitive.pngLOWER";
                        } else {
                            upperFilename = "fb.pngUPPER";
                            lowerFilename = "fb.pngLOWER";
                        }

                        File upperFile = new File(imagePath, upperFilename);
                        // Each stream is closed in a finally block, so it is released even if
                        // compress or flush throws.
                        FileOutputStream upperFos = new FileOutputStream(upperFile);

                        try {
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            upperPressCanvas.getClBitmap().compress(Bitmap.CompressFormat.PNG, 100, upperFos);
                            upperFos.flush();
                        } finally {
                            upperFos.close();
                        }

                        File lowerFile = new File(imagePath, lowerFilename);
                        FileOutputStream lowerFos = new FileOutputStream(lowerFile);

                        try {
                            lowerPressCanvas.getClBitmap().compress(Bitmap.CompressFormat.PNG, 100, lowerFos);
                            lowerFos.flush();
                        } finally {
                            lowerFos.close();
                        }
                    } catch (Throwable e) {
                        // Any failure while saving, including a null canvas or bitmap, is only
                        // printed, and the navigation below still runs.
                        e.printStackTrace();
                    }
                }

                // The next screen is started before this one finishes, so the user moves on
                // without passing through the previous screen.
                if (finalIntent != null) {
                    startActivity(finalIntent);
                }
                finish();
            }
        });
        // Logs the transition to the result screen once per onCreate.
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_RESULT", "");


        // The progress dialog is shown before the request is posted.
        waitDialog = new ProgressDialogFragment();
        waitDialog.show(getSupportFragmentManager(), "FeedbackActivityDialog");

        // The shared manager gets this activity as its listener; the activity implements
        // WebApiManager.CancelAction, whose onCancelApi is defined below.
        WebApiManager webApiManager = WebApiManager.INSTANCE;
        webApiManager.setListener(this);

        // The selected card position defaults to 0 when it was never stored.
        int cardSelectedId = ApplicationCustom.prefs.getInt("cardPosition", 0);

        ArrayList<Integer> postBrushingResults = new ArrayList<>();
        ArrayList<Integer> postAngleResults = new ArrayList<>();
        ArrayList<Integer> postForceResults = new ArrayList<>();

        // The stroke tracker singleton is created here if it is missing, so the reads below never
        // meet a null tracker; its detectors may still be null.
        if (StrokeTracker.instance == null) {
            StrokeTracker.instance = new StrokeTracker();
        }
        StrokeTracker tracker = StrokeTracker.instance;

        // Use the fallback record when no current record exists
        List<Integer> strokeStatuses = new ArrayList<>();
        // The push results come from the one-sensor brush's detector (filter), else from the
        // sensor brushes' one (parser); a timer session has neither, and its list stays empty.
        if (tracker.filter == null) {
            if (tracker.parser != null) strokeStatuses = tracker.parser.results;
        } else {
            strokeStatuses = tracker.filter.results;
        }
        // Copies the statuses into the list that is posted; an empty source leaves
        // postBrushingResults empty.
        if (!strokeStatuses.isEmpty()) {
            for (int status : strokeStatuses) {
                postBrushingResults.add(status);
            }
        }

        // Angle results are added only when the tracker has an angle detector; otherwise the list
        // is sent empty.
        AngleDetector detector = tracker.detector;
        if (detector != null) {
            List<Integer> results = detector.results;
            if (!results.isEmpty()) {
                for (int result : results) {
                    postAngleResults.add(result);
                }
            }
        }

        // Force results come from the interpreter in the same way, and the list stays empty
        // without one.
        Interpreter interpreter = tracker.interpreter;
        if (interpreter != null) {
            List<Integer> results = interpreter.results;
            if (!results.isEmpty()) {
                for (int result : results) {
                    postForceResults.add(result);
                }
            }
        }

        // Sends the card position, the holder's selectedPosition and the three result lists; the
        // reply is handled by a FeedbackResponseCallback bound to this activity.
        webApiManager.postFinishBrushing(cardSelectedId, dataHolder.selectedPosition, postBrushingResults, postAngleResults, postForceResults, new FeedbackResponseCallback(this));
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The screen is tracked on every resume, before the lifecycle check below.
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);

        // Skips the stub work unless the lifecycle has reached at least STARTED.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            return;

        // Each stub was already inflated in onCreate, and an inflated ViewStub has left its
        // parent, so normally the else branch runs and makes the inflated layout visible again.
        // inflate() runs only if the stub is still attached. The work is posted with a 50 ms delay
        // on the main-looper handler.
        if (upperPressValues != null && lowerPressValues != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pressStub.getParent() != null) {
                        pressStub.inflate();
                    } else {
                        pressStub.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }

        // Same handling for the angle stub, under the same 50 ms delay.
        if (upperAngleValues != null && lowerAngleValues != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (angleStub.getParent() != null) {
                        angleStub.inflate();
                    } else {
                        angleStub.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }

        // Same handling for the movement stub.
        if (upperMoveValues != null && lowerMoveValues != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (moveStub.getParent() != null) {
                        moveStub.inflate();
                    } else {
                        moveStub.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
        }
    }

    /**
     * Left empty without calling super, so the back key does nothing; the user leaves through the
     * close button, or through the cancel notice in onCancelApi.
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * The explain dialog's dismissal needs no action here.
     */
    @Override
    public final void onFeedbackDismissed() {
    }

    /**
     * Returns true at the first -1 in either press array. Both arrays must be non-null; callers
     * reach this only inside a press-array null check. Empty arrays return false.
     */
    public final boolean hasUnratedTooth() {
        for (int i = 0; i < upperPressValues.length; ++i) {
            if (upperPressValues[i] == -1) {
                return true;
            }
        }
        for (int i = 0; i < lowerPressValues.length; ++i) {
            if (lowerPressValues[i] == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as hasUnratedTooth, looking for the value 3 instead of -1.
     */
    public final boolean hasSensitiveTooth() {
        for (int i = 0; i < upperPressValues.length; ++i) {
            if (upperPressValues[i] == 3) {
                return true;
            }
        }
        for (int i = 0; i < lowerPressValues.length; ++i) {
            if (lowerPressValues[i] == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only indices 0 and 2 of each press array for the value 2, so both arrays need at
     * least three elements. For example, upper {1,0,2,...} returns true from the upper test
     * without reading the lower array.
     */
    public final boolean hasHighPressOnKeyTeeth() {
        if (upperPressValues[0] == 2 || upperPressValues[2] == 2) {
            return true;
        }
        if (lowerPressValues[0] == 2 || lowerPressValues[2] == 2) {
            return true;
        }
        return false;
    }

    /**
     * The complement of hasHighPressOnKeyTeeth: a 2 at any index other than 0 or 2 in either
     * array. Arrays of length 1 or 3 can never match.
     */
    public final boolean hasHighPressOnOtherTeeth() {
        for (int i = 0; i < upperPressValues.length; ++i) {
            if (i != 0 && i != 2 && upperPressValues[i] == 2) {
                return true;
            }
        }
        for (int i = 0; i < lowerPressValues.length; ++i) {
            if (i != 0 && i != 2 && lowerPressValues[i] == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the angle description: true if either angle array holds the value anywhere. Both
     * arrays must be non-null.
     */
    public final boolean containsAngleValue(int value) {
        for (int angle : upperAngleValues) {
            if (angle == value) {
                return true;
            }
        }
        for (int angle : lowerAngleValues) {
            if (angle == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Values of -1 are skipped, so the result is true when every other value equals the argument.
     * Arrays that are empty or hold only -1 return true for any argument. For example, {2,-1} and
     * {2} give true for 2 and false for 1.
     */
    public final boolean allAngleValuesAre(int value) {
        for (int angle : upperAngleValues) {
            if (angle != value && angle != -1) {
                return false;
            }
        }
        for (int angle : lowerAngleValues) {
            if (angle != value && angle != -1) {
                return false;
            }
        }

        return true;
    }


    /**
     * Shows a bold, button-less notice, cancels the API job, and closes the activity after three
     * seconds.
     */
    @Override
    public final void onCancelApi(Job apiCancelCallback) {
        try {
            // Logs the cancellation before building the notice.
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "");
            View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
            Button positiveBtn = (Button) dialogView.findViewById(R.id.btn_positive);
            Button negativeBtn = (Button) dialogView.findViewById(R.id.btn_negative);
            Button closeBtn = (Button) dialogView.findViewById(R.id.btn_close);
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.txt_dialog_message);

            // Set the dialog message and hide the buttons
            msgTextView.setText(getString(R.string.apiCommunicationCancel));
            // All three buttons of the shared dialog layout are hidden, so the notice cannot be
            // closed by a tap.
            positiveBtn.setVisibility(View.GONE);
            negativeBtn.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);

            // Set the TextView to bold
            msgTextView.setTypeface(null, Typeface.BOLD);

            AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.getContext());
            builder.setView(dialogView);
            // With cancelable set to false, back and outside taps do not close the dialog; only
            // the timer below does.
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();

            // Show the dialog
            dialog.show();


            // Schedules the automatic close 3000 ms after showing; the handler is bound to the
            // looper of the thread calling onCancelApi.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Close automatically after three seconds

                    if (dialog.isShowing()) {
                        // finish is called only if the dialog is still showing at that point; a
                        // dialog already gone at three seconds leaves the activity open.
                        dialog.dismiss();
                        finish();
                    }
                }
            }, 3000); // 3seconds

            // The job is cancelled after the notice is up, with a CancellationException carrying
            // the reason message.
            apiCancelCallback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            // Any failure while building or showing the notice is printed, and the activity
            // finishes at once instead of after the delay.
            e.printStackTrace();
            finish();
        }
    }
}
