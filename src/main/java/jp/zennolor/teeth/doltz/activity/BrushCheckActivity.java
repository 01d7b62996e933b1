/*
 * Runs a two-shot camera check of a brush head: the user frames it vertically, then horizontally,
 * and the two recognized captures are graded together and passed to BrushCheckResultActivity.
 * Progress lives in the static BrushCheckState field; transitionTo sets it right after calling
 * applyState, which switches the audio at once and posts the phase's UI work to the main looper,
 * so that work runs once the new phase is already stored. While a phase is capturing,
 * startAnalysis takes pictures on analysisExecutor, and each capture outcome comes back through
 * transitionTo, which retries, advances or shows the failure dialog. The tips, photo-taken and
 * read-result dialogs are built once in onCreate. The lifecycle callbacks bind and unbind the
 * camera and release the audio player, the timeouts and the capture thread.
 */
package jp.zennolor.teeth.doltz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;

import app.brushing.DialConfig;

import app.gesture.SwipeTouchListener;

import app.listeners.BrushCheckAnimationListener;
import app.listeners.BrushCheckCallback;
import app.listeners.BrushCheckClickListener;
import app.listeners.BrushCheckLayoutListener;
import app.listeners.BrushCheckTouchListener;
import app.listeners.DialogBaseActivity;

import app.core.CameraDeniedAction;
import app.core.CameraProviderCallback;

import app.input.BackgroundTask;
import app.input.PermissionHelper;

import imagescan.NewsClickListener;
import imagescan.RecognitionResult;
import imagescan.RegionResult;
import imagescan.ResultMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.imgproc.Imgproc;

import vision.ImageAnalyzer;
import vision.TemplateContours;

import vision2.ContourUtils;

public class BrushCheckActivity extends DialogBaseActivity {

    /**
     * Request code matched in onRequestPermissionsResult; results that arrive with any other code
     * go only to the superclass.
     */
    private static final int PERMISSION_REQUEST_CODE_1 = 17;

    // パーミッション
    public PermissionHelper permissionHelper = null;
    // パーミッションリクエストしたかどうか
    public boolean permissionRequested = false;
    // カメラガイド画像
    public ImageView guideImage = null;
    // タテ向きの写真撮影
    public Bitmap verticalPhoto = null;
    // ヨコ向きの写真撮影
    public Bitmap horizontalPhoto = null;
    // Tipsダイアログ
    public AlertDialog tipsDialog = null;
    // 表示中のページ
    public int tipsPage = -1;
    // tips画像
    public ImageView tipsImage = null;
    // 次へボタン
    public Button nextButton = null;
    // ページ数
    public int pageCount = 6;
    // 閉じるボタン
    public Button closeButton = null;
    // 解説ダイアログのタイトル
    public TextView tipsTitle = null;
    // 解説ダイアログの説明
    public TextView tipsText = null;
    // ページインジケータ
    public RadioGroup pageIndicator = null;
    // ページボタン
    public RadioButton[] pageButtons = new RadioButton[6];
    // 左にスライドアウト
    public Animation leftSlideOut = null;
    // 右にスライドアウト
    public Animation rightSlideOut = null;
    // Photo Takenダイアログ
    public AlertDialog photoTakenDialog = null;
    // 写真使うボタン
    public Button useButton = null;
    // 撮りなおすボタン
    public Button retakeButton = null;
    // ＮＧ例の画像
    public ImageView outFocusView = null;
    // ＯＫのマーク 1
    public ImageView okOneView = null;
    // ＯＫのマーク 2
    public ImageView okTwoView = null;
    // 撮った写真
    public ImageView takenPhotoView = null;
    // Photo Takenダイアログの説明ボタン
    public Button photoInfoButton = null;
    // Photo Takenダイアログのスクロール
    public ScrollView photoScroll = null;

    // カメラの映像写真のマスク
    public ImageView maskTopView = null;

    /**
     * Grading outcome of the two shots, set in BRUSH_ANALYZING; its type decides success, and
     * fillResult reads its code and value.
     */
    public ResultMeta analysisOutput = null;
    /**
     * Recognition results of the two shots; BRUSH_ANALYZING grades them only when both are
     * non-null, and isGuideAligned reads the inner and outer rectangles of targetImage.
     */
    public RecognitionResult referenceImage = null;
    public RegionResult targetImage = null;
    /**
     * A 512 by 512 ARGB bitmap, with a matching rectangle, a paint and a canvas that draws into
     * it, all created in onCreate.
     */
    public Bitmap captureBitmap = null;
    public Rect captureRect = null;
    public Paint maskPaint = null;
    public Canvas maskCanvas = null;
    /**
     * Built once from DialConfig and passed to gradeSample on every grading; the inner and outer
     * ratio pair is given twice, followed by the inner and outer widths.
     */
    public final NewsClickListener detectionParams = new NewsClickListener(
            DialConfig.innerRatio, DialConfig.outerRatio,
            DialConfig.innerRatio, DialConfig.outerRatio,
            DialConfig.innerWidth, DialConfig.outerWidth);

    /**
     * Display id that displayListener reacts to; rotation targets are updated only for a change
     * event whose id equals this value.
     */
    public int displayRotation = -1;

    // Viewfinder
    public PreviewView viewFinder;
    /**
     * Capture use case that startAnalysis takes pictures with; while it is null startAnalysis does
     * nothing, and displayListener keeps its target rotation in line with the display.
     */
    public ImageCapture viewFinderController = null;
    /**
     * Analysis use case whose target rotation displayListener updates whenever it is non-null.
     */
    public ImageAnalysis imageAnalyzer = null;

    // CameraX
    public ProcessCameraProvider cameraProvider = null;
    public Camera cameraUseCase = null;
    public CameraSelector cameraSelector;

    // Windows Manager
    public WindowManager windowManager;

    // カメラガイドを起動するボタン
    public ImageButton infoButton = null;
    // カメラガイドの写真
    public ImageView tipsIllustration = null;
    // ブラシ方向指定文字
    public TextView tipsHeadline = null;

    // ブラシチェック進捗表示のタスク
    public RecognitionProgress progressTask = null;
    // 読み取り結果ダイアログ
    public AlertDialog readResultDialog = null;
    // アイコン
    public ImageView resultIcon = null;
    // 結果テキスト
    public TextView resultText = null;
    // ＮＧメッセージ
    public TextView ngMessageText = null;
    // NG結果用ボタンレイアウト。
    public LinearLayout ngButtonLayout = null;
    // リトライボタン
    public Button retryButton = null;
    // ストップボタン
    public Button stopButton = null;

    // カメラガイドタッチイベントの必要パラメータ
    public float guideScaleMax = 3.0f;
    public float guideScaleMin = 2.0f;

    // リトライチェック
    public int retryCounter = 0;

    /**
     * Static settings shared by every instance and reset to zero in the static initializer;
     * modelIndex is the key that isGuideAligned looks up in BrushCheckThresholds.
     */
    public static int settingMode;
    public static int settingXyz;
    public static double settingAngle;
    public static int modelIndex;

    // メディアプレイヤー(音声再生)
    public MediaPlayer player = new MediaPlayer();
    // 撮影前の案内テキスト
    public TextView beforeStartText = null;

    // カメラ画像向き
    private static final SparseIntArray FRAME_ROTATIONS = new SparseIntArray();
    static {
        // Maps a display rotation constant to a frame rotation in degrees, e.g.
        // Surface.ROTATION_90 gives 0 and Surface.ROTATION_270 gives 180.
        FRAME_ROTATIONS.append(Surface.ROTATION_0, 90);
        FRAME_ROTATIONS.append(Surface.ROTATION_90, 0);
        FRAME_ROTATIONS.append(Surface.ROTATION_180, 270);
        FRAME_ROTATIONS.append(Surface.ROTATION_270, 180);

        settingMode = 0;
        settingXyz = 0;
        settingAngle = 0.0;
        modelIndex = 0;
    }

    // 撮影処理中かどうか
    public boolean analysisRunning = false;

    // タイムアウト用のランナ。
    public Runnable timeoutRunnable = null;

    // 長時間のタイムアウト値。
    public long longTimeoutMs = 10000L;
    // 短時間のタイムアウト値。
    public long shortTimeoutMs = 5000L;
    // 音声再生用のハンドラ
    public Handler blinkHandler = new Handler();
    // 演出用の再生ランナ。
    public Runnable playbackRunnable = null;

    /**
     * Static, so it outlives a single activity instance; onCreate resets it to INITIAL. The button
     * handlers, isVerticalMode, goBackState and RecognitionProgress all branch on it.
     */
    public static BrushCheckState state = BrushCheckState.INITIAL;

    // コンストラクタ
    public BrushCheckActivity()
    {
        new Handler();
        new ArrayList<Object>(Short.MAX_VALUE);
    }

    // 撮影が完了したかどうか
    public static boolean cameraBound = false;
    // ヘッダー
    public HeaderWidget header;

    // シャッターボタン
    public Button shutterButton;

    // 解析結果
    public final class BrushCheckResult
    {
        /**
         * Filled by fillResult: resultCode is 3, 2 or 1 for R001, R002 and R003 and stays 0 for
         * any other code, which also leaves resultMessage null; resultImageId stays 0 when the
         * brush value or the code is not recognized.
         */
        public String resultMessage;
        public int resultImageId;
        public int resultCode;
        public String brushType;
        public String serverBrushType;
        public String jalviVoBrushType;
    }
    /**
     * Set in BRUSH_ANALYZING and read in BRUSH_ANALYZED, which opens the result screen only while
     * it is non-null.
     */
    public BrushCheckResult result;

    /**
     * フェーズ。
     */
    public enum BrushCheckState
    {
        /**
         * A full check moves roughly in declaration order. Each orientation has a start or tips
         * phase. PRE_CHECK waits for a first detection, CHECKED enables the shutter, DETECTING
         * captures until the brush is recognized, and DETECTED shows the taken photo. ANALYZE
         * through ANALYZED grade both shots.
         */
        INITIAL,
        BRUSH_START,
        BRUSH_VERT,
        BRUSH_VERT_DETECTING_PRE_CHECK,
        BRUSH_VERT_DETECTING_CHECKED,
        BRUSH_VERT_DETECTING,
        BRUSH_VERT_DETECTED,
        BRUSH_HORIZ,
        BRUSH_HORIZ_DETECTING_PRE_CHECK,
        BRUSH_HORIZ_DETECTING_CHECKED,
        BRUSH_HORIZ_DETECTING,
        BRUSH_HORIZ_DETECTED,
        BRUSH_ANALYZE,
        BRUSH_ANALYZING,
        BRUSH_ANALYZED
    }
    // 解説ダイアログを表示するためのフラグ。
    public Boolean tutorialPending = false;
    // 解説ダイアログの初回動作の抑止用のフラグ。
    public Boolean startupSuppressed = false;
    // タイムアウト用のハンドラ
    public Handler uiHandler = new Handler();

    // 状態によって演出を決める。
    public final void applyState(BrushCheckState next, boolean reentry)
    {
        Objects.toString(state);
        Objects.toString(next);
        // 前の音声を止める。
        if (reentry == false)
        {
            // Audio is touched only when reentry is false, and transitionTo passes cameraBound
            // here, so transitions driven by a capture keep whatever is playing. Phases without
            // their own cue release the player, which leaves it null so startBlink then plays
            // nothing.
            switch (next)
            {
                case BRUSH_VERT:
                case BRUSH_VERT_DETECTING:
                case BRUSH_VERT_DETECTED:
                case BRUSH_HORIZ:
                case BRUSH_HORIZ_DETECTING:
                case BRUSH_HORIZ_DETECTED:
                case BRUSH_ANALYZE:
                    releasePlayer();
                    break;
                case BRUSH_VERT_DETECTING_PRE_CHECK:
                case BRUSH_VERT_DETECTING_CHECKED:
                case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                case BRUSH_HORIZ_DETECTING_CHECKED:
                {
                    Objects.toString(next);
                    // The running clip is stopped and released before a new one is created; the
                    // PRE_CHECK phases load the start cue and the CHECKED phases load the shutter
                    // cue, each with its own completion listener.
                    if (null != player && true == player.isPlaying())
                    {
                        player.stop();
                        player.release();
                    }

                    try
                    {
                        switch (next)
                        {
                            case BRUSH_VERT_DETECTING_PRE_CHECK:
                            case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                            {
                                // Only prepared here; the posted phase work starts it through
                                // startBlink.
                                player = MediaPlayer.create(this, R.raw.brushcheck_start);
                                player.setOnCompletionListener(new FirstDelayCompletionListener(this));
                                break;
                            }
                            case BRUSH_VERT_DETECTING_CHECKED:
                            case BRUSH_HORIZ_DETECTING_CHECKED:
                            {
                                player = MediaPlayer.create(this, R.raw.brushcheck_startbutton);
                                player.setOnCompletionListener(new SecondDelayCompletionListener(this));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.getLocalizedMessage();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // どの状態でも実行
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                // A screen that back has closed takes no more phase work.
                if (isFinishing()) return;
                // The switch uses next as captured from the call. By the time this runs, state
                // already holds next, because the work is queued behind the current message and
                // transitionTo assigns state right after applyState returns.
                switch (next)
                {
                    case BRUSH_START:
                    {
                        // Creates the capture executor and registers the display listener; no
                        // camera binding starts here.
                        initCamera();
                        return;
                    }
                    case BRUSH_VERT:
                    {
                        // Resets the page so the tips open at their first page.
                        tipsPage = 0;
                        {
                            cancelTimeout();
                        }
                        // On first run all six tips pages are shown, ending with the vertical shot
                        // page; the flag is cleared only when the user finishes or closes the
                        // tips. On later runs the phase skips to PRE_CHECK with five pages, unless
                        // tutorialPending asks for the tips again or startupSuppressed absorbs
                        // this one entry.
                        if (ApplicationCustom.prefs.getBoolean("initialStartUpVertical", true))
                        {
                            showTips();
                            // Set after showTips, which only fills page 0, so Next still follows
                            // the six-page count.
                            setPageCount(6);
                            tipsDialog.show();
                            AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_TUTORIAL_DIALOG", "");
                        }
                        else
                        {
                            if (true == tutorialPending)
                            {
                                setPageCount(5);
                                showTips();
                                tutorialPending = false;
                            }
                            else if (true == startupSuppressed)
                            {
                                startupSuppressed = false;
                            }
                            else
                            {
                                setPageCount(5);
                                // reentry true skips the retry rules. Because state already equals
                                // BRUSH_VERT, this is a real phase change and runs the pre-check
                                // work.
                                transitionTo(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, true, true);
                            }
                        }
                        return;
                    }
                    case BRUSH_VERT_DETECTING_PRE_CHECK:
                    {
                        // Stops the recognizing indicator loop, then resets the headline to the
                        // shot title in the primary color.
                        progressTask.stopRequested = true;
                        tipsHeadline.setTextColor(getColor(R.color.colorPrimary));
                        tipsHeadline.setText(R.string.brushCheckVertShotTitle);
                        guideImage.setImageResource(R.drawable.brush_guide_off);
                        tipsIllustration.setImageResource(R.drawable.bc_camera_up_illust);
                        {
                            // The shutter is shown but stays disabled until a first detection
                            // moves the phase to CHECKED; startBlink plays the cue that applyState
                            // loaded.
                            beforeStartText.setVisibility(View.VISIBLE);
                            shutterButton.setVisibility(View.VISIBLE);
                            shutterButton.setEnabled(false);
                            shutterButton.setBackgroundResource(R.drawable.brush_check_shutter_on);
                            startBlink();
                        }
                        // Starts the capture loop; every miss handled in transitionTo calls
                        // startAnalysis again.
                        startAnalysis();
                        {
                            // Any earlier timeout is removed before the 60 second pre-check
                            // timeout is posted, so at most one of these is pending.
                            cancelTimeout();
                            timeoutRunnable = new BrushCheckPreDetectRunnable(BrushCheckActivity.this);
                            uiHandler.postDelayed(timeoutRunnable, 60000L);
                        }
                        break;
                    }
                    case BRUSH_VERT_DETECTING_CHECKED:
                    {
                        progressTask.stopRequested = true;
                        tipsIllustration.setImageResource(R.drawable.bc_camera_up_illust);
                        // Hides the waiting text and enables the shutter. The pre-check timeout is
                        // cancelled because a detection has already happened.
                        beforeStartText.setVisibility(View.GONE);
                        shutterButton.setBackgroundResource(R.drawable.brush_check_shutter_off);
                        shutterButton.setVisibility(View.VISIBLE);
                        shutterButton.setEnabled(true);
                        startBlink();
                        startAnalysis();
                        {
                            cancelTimeout();
                        }
                        break;
                    }
                    case BRUSH_VERT_DETECTING:
                    {
                        // Clears the stop flag and starts the indicator loop before capturing; the
                        // loop ends when a later phase sets stopRequested again.
                        progressTask.stopRequested = false;
                        progressTask.execute();
                        guideImage.setImageResource(R.drawable.brush_guide_on);
                        shutterButton.setVisibility(View.INVISIBLE);
                        {
                            // The earlier timeout is cancelled before the 30 second detection
                            // timeout is posted.
                            cancelTimeout();
                        }
                        startAnalysis();
                        {
                            timeoutRunnable = new BrushCheckDetectRunnable(BrushCheckActivity.this);
                            uiHandler.postDelayed(timeoutRunnable, 30000L);
                        }
                        break;
                    }
                    case BRUSH_VERT_DETECTED:
                    {
                        progressTask.stopRequested = true;
                        {
                            // The vertical photo is shown with rounded corners as taken; the
                            // horizontal one is rotated first.
                            Bitmap conversion = toRoundedBitmap(verticalPhoto);
                            takenPhotoView.setImageBitmap(conversion);
                        }
                        // Both OK marks play as frame animations, while the NG example stays a
                        // still image.
                        okOneView.setImageResource(R.drawable.bc_vert_ok_1_anim);
                        playAnimation(okOneView, R.drawable.bc_vert_ok_1_anim);
                        okTwoView.setImageResource(R.drawable.bc_vert_ok_2_anim);
                        playAnimation(okTwoView, R.drawable.bc_vert_ok_2_anim);
                        outFocusView.setImageResource(R.drawable.bc_vert_ng);
                        // The dialog's use and retake buttons read state to decide the next phase.
                        photoTakenDialog.show();
                        {
                            cancelTimeout();
                        }
                        break;
                    }
                    case BRUSH_HORIZ:
                    {
                        // Horizontal tips always use four pages. The first-run flag,
                        // tutorialPending and startupSuppressed choose between showing them and
                        // going straight to the horizontal pre-check, as in the vertical phase.
                        tipsPage = 0;
                        {
                            cancelTimeout();
                        }

                        setPageCount(4);

                        if (ApplicationCustom.prefs.getBoolean("initialStartUpHorizon", true))
                        {
                            showTips();
                        }
                        else
                        {
                            if (true == tutorialPending)
                            {
                                showTips();
                                tutorialPending = false;
                            }
                            else if (true == startupSuppressed)
                            {
                                startupSuppressed = false;
                            }
                            else
                            {
                                // Fills page 0 of the tips without showing the dialog before
                                // moving on.
                                updateTips();
                                transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK, true, true);
                            }
                        }

                        return;
                    }
                    case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                    {
                        // Same as the vertical pre-check but with the horizontal title and the
                        // side illustration.
                        progressTask.stopRequested = true;
                        tipsHeadline.setTextColor(getColor(R.color.colorPrimary));
                        tipsHeadline.setText(R.string.brushCheckHorizShotTitle);
                        guideImage.setImageResource(R.drawable.brush_guide_off);
                        tipsIllustration.setImageResource(R.drawable.bc_camera_side_illust);
                        {
                            beforeStartText.setVisibility(View.VISIBLE);
                            shutterButton.setVisibility(View.VISIBLE);
                            shutterButton.setEnabled(false);
                            shutterButton.setBackgroundResource(R.drawable.brush_check_shutter_on);
                            startBlink();
                        }
                        startAnalysis();
                        {
                            cancelTimeout();
                            timeoutRunnable = new BrushCheckPreDetectRunnable(BrushCheckActivity.this);
                            uiHandler.postDelayed(timeoutRunnable, 60000L);
                        }
                        break;
                    }
                    case BRUSH_HORIZ_DETECTING_CHECKED:
                    {
                        progressTask.stopRequested = true;
                        beforeStartText.setVisibility(View.GONE);
                        shutterButton.setBackgroundResource(R.drawable.brush_check_shutter_off);
                        shutterButton.setVisibility(View.VISIBLE);
                        shutterButton.setEnabled(true);
                        startBlink();
                        startAnalysis();
                        {
                            cancelTimeout();
                        }
                        break;
                    }
                    case BRUSH_HORIZ_DETECTING:
                    {
                        progressTask.stopRequested = false;
                        progressTask.execute();
                        guideImage.setImageResource(R.drawable.brush_guide_on);
                        shutterButton.setVisibility(View.INVISIBLE);
                        startAnalysis();
                        {
                            cancelTimeout();
                        }
                        {
                            timeoutRunnable = new BrushCheckDetectRunnable(BrushCheckActivity.this);
                            uiHandler.postDelayed(timeoutRunnable, 30000L);
                        }
                        break;
                    }
                    case BRUSH_HORIZ_DETECTED:
                    {
                        progressTask.stopRequested = true;
                        {
                            // Rotating by -90 degrees swaps the sides before rounding: a 1600 by
                            // 1200 shot becomes 1200 by 1600.
                            int width = horizontalPhoto.getWidth();
                            int height = horizontalPhoto.getHeight();
                            Matrix matrix = new Matrix();
                            matrix.setRotate(-90);
                            Bitmap rotateBitmap = Bitmap.createBitmap(horizontalPhoto, 0, 0, width, height,
                                    matrix, false);
                            Bitmap conversion = toRoundedBitmap(rotateBitmap);
                            takenPhotoView.setImageBitmap(conversion);
                        }
                        okOneView.setImageResource(R.drawable.bc_holz_ok_1_anim);
                        playAnimation(okOneView, R.drawable.bc_holz_ok_1_anim);
                        okTwoView.setImageResource(R.drawable.bc_holz_ok_2_anim);
                        playAnimation(okTwoView, R.drawable.bc_holz_ok_2_anim);
                        outFocusView.setImageResource(R.drawable.bc_holz_ng);
                        photoTakenDialog.show();
                        {
                            cancelTimeout();
                        }
                        break;
                    }
                    case BRUSH_ANALYZE:
                    {
                        // Grading starts at once; reentry true resets the retry counter.
                        transitionTo(BrushCheckState.BRUSH_ANALYZING, true, false);
                        break;
                    }
                    case BRUSH_ANALYZING:
                    {
                        // Success needs both results, a type equal to "E000" and no exception.
                        // Anything else shows the NG dialog, including an exception, which leaves
                        // an empty result behind.
                        boolean ok = false;
                        try
                        {
                            if (referenceImage != null && targetImage != null)
                            {
                                ImageAnalyzer analyzer = new ImageAnalyzer(BrushCheckActivity.this);
                                analysisOutput = analyzer.gradeSample(referenceImage, targetImage, detectionParams);
                                ok = analysisOutput.type.equals("E000");
                                if (ok)
                                {
                                    {
                                        // A new result object for each grading, so no field is
                                        // carried over from an earlier attempt.
                                        result = new BrushCheckResult();
                                    }
                                    fillResult(analysisOutput, result);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            result = new BrushCheckResult();
                        }
                        if (true == ok)
                        {
                            transitionTo(BrushCheckState.BRUSH_ANALYZED, true, false);
                        }
                        else
                        {
                            showNgResult();
                        }
                        break;
                    }
                    case BRUSH_ANALYZED:
                    {
                        // A null result leaves the screen where it is.
                        if (result != null)
                        {
                            // Passes the six result fields as extras and finishes this screen, so
                            // Back does not return to it.
                            Intent intent = new Intent(getApplicationContext(), BrushCheckResultActivity.class);
                            intent.putExtra("BRUSH_CHECK_DONE_RES_INTEGER", result.resultCode);
                            intent.putExtra("BRUSH_CHECK_DONE_IMAGE_ID", result.resultImageId);
                            intent.putExtra("BRUSH_CHECK_DONE_RES_STRING", result.resultMessage);
                            intent.putExtra("DONE_RES_BRUSH_TYPE", result.brushType);
                            intent.putExtra("DONE_RES_BRUSH_TYPE_SERVER", result.serverBrushType);
                            intent.putExtra("DONE_RES_BRUSH_TYPE_YOUR_DOLTZ", result.jalviVoBrushType);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // ハンドラーに登録して、処理を任せる。
        Handler handler = new Handler(getMainLooper());
        // A handler on the main looper queues the work even when this is called from the capture
        // thread, so all view changes run on the UI thread in posting order.
        handler.post(runnable);

    }
    // 次の状態に遷移を決める。
    // 検出結果によって状態を進め、必要なら撮影を続ける。
    public final void transitionTo(BrushCheckState next, boolean reentry, boolean detected)
    {
        // 撮影を続けるかどうか。
        boolean positive = false;
        // reentry false marks an outcome from the capture loop: detected tells whether the frame
        // was recognized, and positive asks for another capture. With reentry true the phase is
        // taken as given and the retry counter is cleared.
        if (false == reentry)
        {
            switch (next)
            {
                // A first detection in the pre-check enables the shutter; misses keep capturing,
                // and no retry limit applies in this phase.
                case BRUSH_VERT_DETECTING_PRE_CHECK:
                {
                    if (true == detected)
                    {
                        next = BrushCheckState.BRUSH_VERT_DETECTING_CHECKED;
                        retryCounter = 0;
                    }
                    else
                    {
                        positive = true;
                    }
                    break;
                }
                case BRUSH_VERT_DETECTING_CHECKED:
                {
                    if (false == detected)
                    {
                        // Up to three misses in a row are tolerated after a detection, and the
                        // fourth returns to PRE_CHECK. From 0 the counter goes to 1, 2 and 3 while
                        // capture continues, then 4 is above 3, so the phase switches back and the
                        // counter resets. A hit resets the count and keeps capturing.
                        if (++retryCounter > 3)
                        {
                            next = BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK;
                            retryCounter = 0;
                        }
                        else
                        {
                            positive = true;
                        }
                    }
                    else
                    {
                        retryCounter = 0;
                        positive = true;
                    }
                    break;
                }
                case BRUSH_VERT_DETECTING:
                {
                    // A hit moves on to the taken-photo dialog. The 31st miss in a row (counter
                    // above 30) stops capturing and posts the NG dialog to the main thread,
                    // because this can run on the capture thread. Otherwise capture continues.
                    if (true == detected)
                    {
                        next = BrushCheckState.BRUSH_VERT_DETECTED;
                        retryCounter = 0;
                    }
                    else if (++retryCounter > 30)
                    {
                        retryCounter = 0;
                        {
                            // メインスレッドでＮＧ結果を表示する。
                            Handler handler = new Handler(getMainLooper());
                            Runnable runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showNgResult();
                                }
                            };
                            handler.post(runnable);
                        }
                    }
                    else
                    {
                        positive = true;
                    }
                    break;
                }
                case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                {
                    if (true == detected)
                    {
                        next = BrushCheckState.BRUSH_HORIZ_DETECTING_CHECKED;
                        retryCounter = 0;
                    }
                    else
                    {
                        positive = true;
                    }
                    break;
                }
                case BRUSH_HORIZ_DETECTING_CHECKED:
                {
                    if (false == detected)
                    {
                        // Same three-miss tolerance as the vertical CHECKED phase.
                        if (++retryCounter > 3)
                        {
                            next = BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK;
                            retryCounter = 0;
                        }
                        else
                        {
                            positive = true;
                        }
                    }
                    else
                    {
                        retryCounter = 0;
                        positive = true;
                    }
                    break;
                }
                case BRUSH_HORIZ_DETECTING:
                {
                    if (true == detected)
                    {
                        // Same 30-miss limit as the vertical DETECTING phase.
                        next = BrushCheckState.BRUSH_HORIZ_DETECTED;
                        retryCounter = 0;
                    }
                    else if (++retryCounter > 30)
                    {
                        retryCounter = 0;
                        {
                            // メインスレッドでＮＧ結果を表示する。
                            Handler handler = new Handler(getMainLooper());
                            Runnable runnable = new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showNgResult();
                                }
                            };
                            handler.post(runnable);
                        }
                    }
                    else
                    {
                        positive = true;
                    }
                    break;
                }
                default:
                {
                    // Outcomes in any other phase end the loop: positive stays false, so no new
                    // capture starts.
                    retryCounter = 0;
                    break;
                }
            }
        }
        else
        {
            retryCounter = 0;
        }
        // 実際に状態遷移が変わる場合。（フェーズ違い）
        {
            // Phase work runs only on a real change, with cameraBound as applyState's reentry flag
            // so capture-driven changes leave the audio alone. Repeating the same phase only
            // updates the flags and may capture again.
            if (state != next)
            {
                retryCounter = 0;
                applyState(next, cameraBound);
            }
        }
        // 最後にフラグをクリアする。
        {
            // cameraBound is cleared so the next call counts as user-driven unless a capture sets
            // it again.
            state = next;
            cameraBound = false;
            if (positive)
            {
                // Runs after state is stored, so the next capture's outcome is judged against the
                // current phase.
                startAnalysis();
            }
        }
    }

    // ビューの保存ボタンのハンドラ。ビューが無い場合だけエラーを表示する。
    public void saveViewCapture(View v) {
        // A non-null view is accepted without any action.
        if (v == null) {
            Toast.makeText(getApplicationContext(), "Error : Can't Save View Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 撮影の開始。
     * 撮影中でなければ撮影し、完了したら現在の状態で遷移を判定する。
     */
    public final void startAnalysis()
    {
        if (null != viewFinderController)
        {
            try
            {
                // analysisRunning keeps one capture in flight; a call made during a capture
                // returns without queuing another.
                if (true == analysisRunning)
                {
                    // 撮影中なので何もしない
                    return;
                }
                analysisRunning = true;
                {
                    // The callback runs on analysisExecutor, not on the main thread.
                    viewFinderController.takePicture(
                            analysisExecutor,
                            new ImageCapturedCallback(this)
                    );
                }
            }
            catch (Exception e)
            {
                // A takePicture call that throws counts as a miss in the current phase: the flag
                // is cleared, cameraBound marks the call as capture-driven, and transitionTo
                // applies the retry rules, which may start another capture.
                e.toString();
                analysisRunning = false;
                cameraBound = true;

                transitionTo(state, false, false);
            }
        }
    }

    /**
     * Single thread for capture callbacks, created by initCamera and shut down in onDestroy.
     */
    public ExecutorService analysisExecutor;

    /**
     * 撮影用スレッドの確保と画面回転の監視の開始。
     */
    public final void initCamera()
    {
        {
            // Runs from onResume and after a permission grant; the first call creates the
            // single-thread executor, which onDestroy shuts down with the display listener.
            if (null == analysisExecutor) analysisExecutor = Executors.newSingleThreadExecutor();

            DisplayManager dsManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // With a null handler, display events arrive on the calling thread's looper; every
            // caller here runs on the main thread.
            dsManager.registerDisplayListener(displayListener, null);
            windowManager = getWindowManager();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_brush_check);
        {
            this.permissionHelper = new PermissionHelper(this);
        }

        //　ブラシチェックの状態を初期状態に。
        BrushCheckActivity.state = BrushCheckState.INITIAL;

        {
            // The shape templates live in a shared singleton, and OpenCV must be initialised
            // before Utils.loadResource decodes the raw images.
            TemplateContours templates = TemplateContours.getInstance();
            OpenCVLoader.initDebug();
            // テンプレート形状輪郭を追加する。
            try {
                // Each template keeps the largest contour of its image. An IOException ends this
                // block, so templates after the failing one stay unset while the SSIM images below
                // are still loaded.
                templates.refContourD1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_base_0800)).contour;
                templates.refContourF1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_base_0801)).contour;
                templates.refContourH1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_base_0820)).contour;
                templates.refContourJ2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_base_0810)).contour;

                templates.refContourD2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_brist_0800)).contour;
                templates.refContourF2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_brist_0801)).contour;
                templates.refContourH2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_brist_0820)).contour;
                templates.refContourJ1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.vertical_brist_0810)).contour;

                templates.refContourE1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_base_0800)).contour;
                templates.refContourG1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_base_0801)).contour;
                templates.refContourI1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_base_0820)).contour;
                templates.refContourK1 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_base_0810)).contour;

                templates.refContourE2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_brist_0800)).contour;
                templates.refContourG2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_brist_0801)).contour;
                templates.refContourI2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_brist_0820)).contour;
                templates.refContourK2 = ContourUtils.extractLargestContour(Utils.loadResource(this, R.raw.horizontal_brist_0810)).contour;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // SSIM用の画像を追加する。
            try {

                // Grayscale reference images for structural similarity, each converted in place
                // right after loading; a failure likewise leaves the remaining ones unset.
                templates.refMatD1 = Utils.loadResource(this, R.raw.ssim_vertical_base_0800);
                Imgproc.cvtColor(templates.refMatD1, templates.refMatD1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatD2 = Utils.loadResource(this, R.raw.ssim_vertical_brist_0800);
                Imgproc.cvtColor(templates.refMatD2, templates.refMatD2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatF1 = Utils.loadResource(this, R.raw.ssim_vertical_base_0801);
                Imgproc.cvtColor(templates.refMatF1, templates.refMatF1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatF2 = Utils.loadResource(this, R.raw.ssim_vertical_brist_0801);
                Imgproc.cvtColor(templates.refMatF2, templates.refMatF2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatH1 = Utils.loadResource(this, R.raw.ssim_vertical_base_0820);
                Imgproc.cvtColor(templates.refMatH1, templates.refMatH1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatH2 = Utils.loadResource(this, R.raw.ssim_vertical_brist_0820);
                Imgproc.cvtColor(templates.refMatH2, templates.refMatH2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatJ1 = Utils.loadResource(this, R.raw.ssim_vertical_base_0810);
                Imgproc.cvtColor(templates.refMatJ1, templates.refMatJ1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatJ2 = Utils.loadResource(this, R.raw.ssim_vertical_brist_0810);
                Imgproc.cvtColor(templates.refMatJ2, templates.refMatJ2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatE1 = Utils.loadResource(this, R.raw.ssim_horizontal_base_0800);
                Imgproc.cvtColor(templates.refMatE1, templates.refMatE1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatE2 = Utils.loadResource(this, R.raw.ssim_horizontal_brist_0800);
                Imgproc.cvtColor(templates.refMatE2, templates.refMatE2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatG1 = Utils.loadResource(this, R.raw.ssim_horizontal_base_0801);
                Imgproc.cvtColor(templates.refMatG1, templates.refMatG1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatG2 = Utils.loadResource(this, R.raw.ssim_horizontal_brist_0801);
                Imgproc.cvtColor(templates.refMatG2, templates.refMatG2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatI1 = Utils.loadResource(this, R.raw.ssim_horizontal_base_0820);
                Imgproc.cvtColor(templates.refMatI1, templates.refMatI1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatI2 = Utils.loadResource(this, R.raw.ssim_horizontal_brist_0820);
                Imgproc.cvtColor(templates.refMatI2, templates.refMatI2, Imgproc.COLOR_RGB2GRAY);

                templates.refMatK1 = Utils.loadResource(this, R.raw.ssim_horizontal_base_0810);
                Imgproc.cvtColor(templates.refMatK1, templates.refMatK1, Imgproc.COLOR_RGB2GRAY);
                templates.refMatK2 = Utils.loadResource(this, R.raw.ssim_horizontal_brist_0810);
                Imgproc.cvtColor(templates.refMatK2, templates.refMatK2, Imgproc.COLOR_RGB2GRAY);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        {
            // カメラ画像を表示させる。
            {
                viewFinder = this.findViewById(R.id.view_finder);
                {
                    // COMPATIBLE mode renders the preview through a TextureView, and the scale is
                    // reset to 1.
                    PreviewView.ImplementationMode impl = PreviewView.ImplementationMode.COMPATIBLE;
                    viewFinder.setImplementationMode(impl);
                    viewFinder.setScaleX(1.0f);
                    viewFinder.setScaleY(1.0f);
                }
            }

            // カメラガイドイメージの取得
            guideImage = findViewById(R.id.brush_guide_image);
        }
        ConstraintLayout container = findViewById(R.id.camera_container);

        infoButton = findViewById(R.id.info_button);
        tipsIllustration = findViewById(R.id.tips_image);
        tipsHeadline = findViewById(R.id.brush_check_tips_title);
        tipsHeadline.setTextColor(getColor(R.color.colorPrimary));

        // Error text shown by setPermissionUi while the camera permission is missing.
        permissionErrorView = findViewById(R.id.permissionErrorText);
        LayoutInflater infalter = getLayoutInflater();
        // The tips dialog is built once and reused. It cannot be cancelled with Back or an outside
        // touch, so only its Next and Close buttons dismiss it.
        View tipsView = infalter.inflate(R.layout.brush_check_tips_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        tipsDialog = builder.create();
        tipsDialog.setView(tipsView);
        tipsDialog.setCancelable(false);
        tipsImage = tipsView.findViewById(R.id.tips_image);
        nextButton = tipsView.findViewById(R.id.next_button);
        closeButton = tipsView.findViewById(R.id.close_button);
        tipsTitle = tipsView.findViewById(R.id.brush_check_tips_title);
        tipsText = tipsView.findViewById(R.id.brush_check_tips);
        {
            // Six indicator buttons, one per possible page; pageCount starts at six, and
            // setPageCount later hides the extra ones.
            pageButtons = new RadioButton[6];
            pageIndicator = tipsView.findViewById(R.id.brush_check_page_indicator);
            pageButtons[0] = tipsView.findViewById(R.id.brush_check_page1);
            pageButtons[1] = tipsView.findViewById(R.id.brush_check_page2);
            pageButtons[2] = tipsView.findViewById(R.id.brush_check_page3);
            pageButtons[3] = tipsView.findViewById(R.id.brush_check_page4);
            pageButtons[4] = tipsView.findViewById(R.id.brush_check_page5);
            pageButtons[5] = tipsView.findViewById(R.id.brush_check_page6);
            pageCount = pageButtons.length;
        }
        // Slide-out animations for page changes; their listener and the swipe callback on
        // tipsImage are attached further down.
        leftSlideOut = AnimationUtils.loadAnimation(this, R.anim.brush_check_left_slide_out_anim);
        rightSlideOut = AnimationUtils.loadAnimation(this, R.anim.brush_check_right_slide_out_anim);

        // Photo-taken dialog, also non-cancelable, so a shot must be used or taken again.
        View viewphotoView = infalter.inflate(R.layout.brush_check_photo_taken_dialog, null);
        AlertDialog.Builder photoBuilder = new AlertDialog.Builder(this);
        photoTakenDialog = photoBuilder.create();
        photoTakenDialog.setView(viewphotoView);
        photoTakenDialog.setCancelable(false);

        outFocusView = viewphotoView.findViewById(R.id.brush_check_out_focus);
        okOneView = viewphotoView.findViewById(R.id.brush_check_ok_1);
        okTwoView = viewphotoView.findViewById(R.id.brush_check_ok_2);
        takenPhotoView = viewphotoView.findViewById(R.id.taken_photo);
        useButton = viewphotoView.findViewById(R.id.use_button);
        retakeButton = viewphotoView.findViewById(R.id.retake_button);
        photoInfoButton = viewphotoView.findViewById(R.id.info_button);
        photoScroll = viewphotoView.findViewById(R.id.layout_contentx_scroll);
        {
            captureBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
            captureRect = new Rect(0, 0, 512, 512);
            maskPaint = new Paint();
            maskCanvas = new Canvas(captureBitmap);
        }

        useButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Using the vertical photo shows the OK read dialog for two seconds and then moves
                // to the horizontal phase; using the horizontal photo starts grading. In other
                // phases the button only closes the dialog.
                switch (state)
                {
                    case BRUSH_VERT_DETECTED:
                    {
                        {
                            progressTask.stopRequested = true;
                            resultIcon.setVisibility(View.GONE);
                            resultText.setText(R.string.brushCheckReadResultOK);
                            resultText.setVisibility(View.VISIBLE);
                            ngMessageText.setVisibility(View.GONE);
                            ngButtonLayout.setVisibility(View.GONE);
                            readResultDialog.show();

                            // A handler created on the UI thread binds to the main looper, so the
                            // delayed dismiss and the transition run there.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable()
                                {
                                    public void run()
                                    {
                                        readResultDialog.dismiss();
                                        transitionTo(BrushCheckState.BRUSH_HORIZ, true, true);
                                    }
                                },
                                2000);
                        }
                        break;
                    }
                    case BRUSH_HORIZ_DETECTED:
                    {
                        transitionTo(BrushCheckState.BRUSH_ANALYZE, true, true);
                        break;
                    }
                    default:
                        break;
                }
                // ScrollView.fullScroll goes to the top for any direction other than FOCUS_DOWN,
                // so the dialog opens at the top next time.
                photoScroll.fullScroll(0);
                // ダイアログを落とす。
                photoTakenDialog.dismiss();
            }
        });
        retakeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taking the shot again returns to the pre-check of the same orientation, which
                // cancels the old timeout and restarts the capture loop.
                switch (BrushCheckActivity.state)
                {
                    case BRUSH_VERT_DETECTED:
                    {
                        transitionTo(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, true, true);
                        break;
                    }
                    case BRUSH_HORIZ_DETECTED:
                    {
                        transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK, true, true);
                        break;
                    }
                    default:
                        break;
                }
                photoScroll.fullScroll(0);
                // ダイアログを落とす。
                photoTakenDialog.dismiss();
            }
        });
        photoInfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // While a photo is shown, the tips use that orientation's page count. Otherwise
                // tutorialPending makes the tips phase show them instead of skipping to the
                // pre-check. In every branch, showTips below also runs at once.
                if (BrushCheckState.BRUSH_VERT_DETECTED == state)
                {
                    setPageCount(6);
                }
                else if (BrushCheckState.BRUSH_HORIZ_DETECTED == state)
                {
                    setPageCount(4);
                }
                else
                {
                    if (true == isVerticalMode())
                    {
                        tutorialPending = true;
                        transitionTo(BrushCheckState.BRUSH_VERT, true, true);
                    }
                    else
                    {
                        tutorialPending = true;
                        transitionTo(BrushCheckState.BRUSH_HORIZ, true, true);
                    }
                }
                showTips();
            }
        });

        // カメラの映像写真のマスク
        {
            // Receives the overlay built by drawGuideMask.
            maskTopView = findViewById(R.id.brush_maskView_top);
        }

        // 結果を読み取る時のダイアログ。
        {
            LayoutInflater inflater = this.getLayoutInflater();
            View v = inflater.inflate(R.layout.brush_check_read_result_dialog, null);

            // A separate dialog for read results: the OK message after the vertical shot, and the
            // NG message with retry and stop buttons.
            builder = new AlertDialog.Builder(this, R.style.CalendarSpinnerDatePickerStyle);
            // ポップアップウィンドウ取得
            readResultDialog = builder.create();
            // ポップアップウィンドウセット
            readResultDialog.setView(v);
            readResultDialog.setCancelable(false);
            resultIcon = v.findViewById(R.id.result_icon);
            resultText = v.findViewById(R.id.result);
            ngMessageText = v.findViewById(R.id.brush_check_ng_msg);
            ngButtonLayout = v.findViewById(R.id.brush_check_ng_button_layout);
            retryButton = v.findViewById(R.id.retry_button);
            stopButton = v.findViewById(R.id.stop_button);
        }

        // 解析中のUI制御
        {
            // One progress task reused for every detection phase; the phases toggle its
            // stopRequested flag.
            progressTask = new RecognitionProgress();
        }
        beforeStartText = findViewById(R.id.brush_before_start_text);
        {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry dismisses the NG dialog and restarts the pre-check of the orientation
                    // where the failure happened; Stop closes the screen.
                    readResultDialog.dismiss();
                    if (true == isVerticalMode())
                    {
                        transitionTo(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, true, true);
                    }
                    else
                    {
                        transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK, true, true);
                    }

                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readResultDialog.dismiss();
                    finish();
                }
            });
        }

        // 丸いシャッターボタン
        {
            shutterButton = findViewById(R.id.brush_action_button);
            shutterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The button disables itself on the first tap, so a quick second tap cannot
                    // start detection twice; the CHECKED phase enables it again.
                    if (true == shutterButton.isEnabled())
                    {
                        shutterButton.setEnabled(false);
                        shutterButton.setBackgroundResource(R.drawable.brush_check_shutter_off);
                        if (true == isVerticalMode()) {
                            transitionTo(BrushCheckState.BRUSH_VERT_DETECTING, true, true);
                        } else {
                            transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING, true, true);
                        }
                    }
                }
            });
        }

        {
            nextButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // tipsPage -1 means no page has been shown. Before the last page, Next
                    // advances and slides the image out. On the last page (pageCount - 1, e.g. 4
                    // with five pages) it starts the pre-check and stores that the tips were seen,
                    // unless a photo is shown, and then closes the dialog.
                    if (tipsPage != -1)
                    {
                        if (tipsPage < pageCount - 1)
                        {
                            tipsPage++;
                            tipsImage.startAnimation(leftSlideOut);
                        }
                        else if (tipsPage == pageCount - 1)
                        {
                            if (BrushCheckState.BRUSH_VERT_DETECTED == state || BrushCheckState.BRUSH_HORIZ_DETECTED == state)
                            {
                            }
                            else
                            {
                                if (true == isVerticalMode())
                                {
                                    transitionTo(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, true, true);
                                    ApplicationCustom.prefs.edit().putBoolean("initialStartUpVertical", false).apply();
                                }
                                else
                                {
                                    transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK, true, true);
                                    ApplicationCustom.prefs.edit().putBoolean("initialStartUpHorizon", false).apply();
                                }
                            }
                            tipsDialog.dismiss();
                        }
                    }
                }
            });
        }

        // Both slide-outs share a listener type bound to this activity, and swipes on the tips
        // image go through BrushCheckCallback.
        leftSlideOut.setAnimationListener(new BrushCheckAnimationListener(this));
        rightSlideOut.setAnimationListener(new BrushCheckAnimationListener(this));
        BrushCheckCallback swipeCallback = new BrushCheckCallback(this);
        tipsImage.setOnTouchListener(new SwipeTouchListener(swipeCallback));

        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Close acts like finishing the last page: unless a photo is shown, it starts
                    // the pre-check and marks the tips as seen.
                    if (BrushCheckState.BRUSH_VERT_DETECTED == state || BrushCheckState.BRUSH_HORIZ_DETECTED == state)
                    {
                    }
                    else
                    {
                        if (true == isVerticalMode())
                        {
                            transitionTo(BrushCheckState.BRUSH_VERT_DETECTING_PRE_CHECK, true, true);
                            ApplicationCustom.prefs.edit().putBoolean("initialStartUpVertical", false).apply();
                        }
                        else
                        {
                            transitionTo(BrushCheckState.BRUSH_HORIZ_DETECTING_PRE_CHECK, true, true);
                            ApplicationCustom.prefs.edit().putBoolean("initialStartUpHorizon", false).apply();
                        }
                    }
                    tipsDialog.dismiss();
                }
            });
        }
        {
            infoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Unlike the photo-taken dialog's info button, this one shows the tips
                    // directly only while a photo is shown; otherwise the tips phase shows them
                    // because tutorialPending is set. The tutorial event is logged either way.
                    if (BrushCheckState.BRUSH_VERT_DETECTED == state)
                    {
                        setPageCount(6);
                        showTips();
                    }
                    else if (BrushCheckState.BRUSH_HORIZ_DETECTED == state)
                    {
                        setPageCount(4);
                        showTips();
                    }
                    else
                    {
                        if (true == isVerticalMode())
                        {
                            tutorialPending = true;
                            transitionTo(BrushCheckState.BRUSH_VERT, true, true);
                        }
                        else
                        {
                            tutorialPending = true;
                            transitionTo(BrushCheckState.BRUSH_HORIZ, true, true);
                        }
                    }
                    AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_TUTORIAL_DIALOG", "");
                }
            });

        }
        // The screen-open event is logged once per onCreate.
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER", "");


        {
            header = findViewById(R.id.brush_check_header);
            header.setTitle(String.valueOf(getResources().getText(R.string.brushCheckTitle)));
            // 戻るボタン
            ImageView back = header.findViewById(R.id.btn_back);
            back.setOnClickListener(new BrushCheckClickListener(this));

        }

        {
            guideImage = findViewById(R.id.brush_guide_image);
            // guideImage is looked up again before the touch listener is attached; both listeners
            // receive this activity.
            viewFinder.getViewTreeObserver().addOnGlobalLayoutListener(new BrushCheckLayoutListener(this));
            // カメラガイドのタッチ処理
            guideImage.setOnTouchListener(new BrushCheckTouchListener(this));
        }
    }

    /**
     * ガイド調整で、いけると判断するかどうか。
     * 内側の矩形と外側の矩形の左右の差が上下限の範囲内なら合格。
     */
    public final Boolean isGuideAligned()
    {
        // Precondition: targetImage is set, because its rectangles are read before any null check.
        Boolean ok = false;
        float lowerLimit = BrushCheckSettingActivity.limitKebrakiMinValue;
        float upperLimit = BrushCheckSettingActivity.limitKebrakiMaxValue;
        // The scale falls back to 12.6 when the threshold lookup yields null.
        float defaultRadius = (float) Optional.ofNullable(new BrushCheckThresholds().get(modelIndex)).orElse(12.6f);
        RegionResult targetImage = this.targetImage;
        org.opencv.core.Rect innerRect = targetImage.innerRect;
        org.opencv.core.Rect outerRect = targetImage.outerRect;

        if (innerRect != null && outerRect != null)
        {
            float scale = defaultRadius;
            // Each side's gap between the inner and outer rectangles is scaled by scale / inner
            // width. With inner x 100 and width 200, outer x 80 and width 260, and scale 12.6:
            // left is (100 - 80) * 12.6 / 200 = 1.26 and right is (340 - 300) * 12.6 / 200 = 2.52.
            // Both must lie strictly between the two limits.
            float innerLeftDiff = (float) (innerRect.x - outerRect.x) * scale / (float) innerRect.width;
            float innerRightDiff = (float) (outerRect.x + outerRect.width - (innerRect.x + innerRect.width)) * scale / (float) innerRect.width;
            if (lowerLimit < innerLeftDiff && innerLeftDiff < upperLimit
                    && lowerLimit < innerRightDiff && innerRightDiff < upperLimit)
            {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Copies a grading outcome into the result: code chooses the score and message, value chooses
     * the three brush names, and the two together choose the image.
     */
    public final void fillResult(ResultMeta result, BrushCheckResult viewTable)
    {
        int code = 0;
        String error = result.code;
        {
            // A switch on a String throws NullPointerException when code is null. Unknown codes
            // leave resultCode 0 and resultMessage unset.
            switch (error)
            {
                case "R001":
                {
                    code = 3;
                    viewTable.resultCode = code;
                    viewTable.resultMessage = this.getString(R.string.brushCheckDoneOK);
                    break;
                }
                case "R002":
                {
                    code = 2;
                    viewTable.resultCode = code;
                    viewTable.resultMessage = this.getString(R.string.brushCheckDoneMID);
                    break;
                }
                case "R003":
                {
                    code = 1;
                    viewTable.resultCode = code;
                    viewTable.resultMessage = this.getString(R.string.brushCheckDoneNG);
                    break;
                }
                default:
                    break;
            }
        }
        {
            int image;
            String value = result.value;
            {
                // Known values set all three brush names before the image is chosen. An unknown
                // code then returns early, so the names are set but resultImageId keeps its
                // previous value, 0 for a new result. An unknown value returns without touching
                // any of these fields.
                if ("EW0800".equals(value))
                {
                    viewTable.brushType = this.getString(R.string.brushCheckEW0800);
                    viewTable.serverBrushType = this.getString(R.string.brushCheckServerEW0800);
                    viewTable.jalviVoBrushType = this.getString(R.string.brushCheckJalviVoEW0800);

                    switch (error)
                    {
                        case "R001":
                        {
                            image = R.drawable.brish_diagnosis_compact3;
                            break;
                        }
                        case "R002":
                        {
                            image = R.drawable.brish_diagnosis_compact2;
                            break;
                        }
                        case "R003":
                        {
                            image = R.drawable.brish_diagnosis_compact1;
                            break;
                        }
                        default:
                            return;
                    }
                }
                else if ("EW0801".equals(value))
                {
                    viewTable.brushType = this.getString(R.string.brushCheckEW0801);
                    viewTable.serverBrushType = this.getString(R.string.brushCheckServerEW0801);
                    viewTable.jalviVoBrushType = this.getString(R.string.brushCheckJalviVoEW0801);
                    switch (error)
                    {
                        case "R001":
                        {
                            image = R.drawable.brish_diagnosis_large3;
                            break;
                        }
                        case "R002":
                        {
                            image = R.drawable.brish_diagnosis_large2;
                            break;
                        }
                        case "R003":
                        {
                            image = R.drawable.brish_diagnosis_large1;
                            break;
                        }
                        default:
                            return;
                    }
                }
                else if ("EW0820".equals(value))
                {
                    viewTable.serverBrushType = this.getString(R.string.brushCheckServerEW0820);
                    viewTable.brushType = this.getString(R.string.brushCheckEW0820);
                    viewTable.jalviVoBrushType = this.getString(R.string.brushCheckJalviVoEW0820);
                    switch (error)
                    {
                        case "R001":
                        {
                            image = R.drawable.brish_diagnosis_cnw3;
                            break;
                        }
                        case "R002":
                        {
                            image = R.drawable.brish_diagnosis_cnw2;
                            break;
                        }
                        case "R003":
                        {
                            image = R.drawable.brish_diagnosis_cnw1;
                            break;
                        }
                        default:
                            return;
                    }
                }
                else if ("EW0810".equals(value))
                {
                    viewTable.brushType = this.getString(R.string.brushCheckEW0810);
                    viewTable.serverBrushType = this.getString(R.string.brushCheckServerEW0810);
                    viewTable.jalviVoBrushType = this.getString(R.string.brushCheckJalviVoEW0810);
                    switch (error)
                    {
                        case "R001":
                        {
                            image = R.drawable.brush_totalcare_3;
                            break;
                        }
                        case "R002":
                        {
                            image = R.drawable.brush_totalcare_2;
                            break;
                        }
                        case "R003":
                        {
                            image = R.drawable.brush_totalcare_1;
                            break;
                        }
                        default:
                            return;
                    }
                }
                else
                {
                    return;
                }
            }
            // Reached only for a known value and code; e.g. EW0801 with R002 stores
            // brish_diagnosis_large2.
            viewTable.resultImageId = image;
        }
    }

    public TextView permissionErrorView;


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Unloads camera use case, if bound
        if (cameraProvider != null)
        {
            // Unbinding stops all use cases, and dropping the provider means it must be obtained
            // again before any reuse.
            cameraProvider.unbindAll();
            cameraProvider = null;
        }

        releasePlayer();

        {
            // Clears queued playback, the pending timeout, the capture thread and the display
            // listener registered in initCamera.
            blinkHandler.removeCallbacks(playbackRunnable);
        }
        cancelTimeout();
        // shutdown lets a callback already queued finish but rejects new work.
        if (null != analysisExecutor) analysisExecutor.shutdown();
        ((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
    }

    public final void releasePlayer()
    {
        if (null != player)
        {
            // Leaves player null, so startBlink and later releases skip it until applyState
            // creates a new one.
            player.stop();
            player.release();
            player = null;
        }

        {
            blinkHandler.removeCallbacks(playbackRunnable);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Unloads camera use case, if bound
        if (cameraProvider != null)
        {
            // Camera use cases are unbound and audio is released on every pause.
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
        releasePlayer();
    }


    /**
     * Binds camera lifecycle to this activity
     */
    public final synchronized void bindCamera()
    {
        // The provider future completes asynchronously; CameraProviderCallback runs on the main
        // executor once it is ready.
        ListenableFuture<ProcessCameraProvider> processCameraProvider = ProcessCameraProvider.getInstance(this);

        Runnable cameraProviderTask = new CameraProviderCallback(this, processCameraProvider, 10);
        Executor runOnMainThread = ContextCompat.getMainExecutor(this);
        processCameraProvider.addListener(cameraProviderTask, runOnMainThread);// メインスレッドで実行
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE_1) {
            final int permissionResult = this.permissionHelper.resolvePermissionResult(permissions, grantResults);

            // Result 1 hides the error text and prepares the camera as onResume does; 2 and 3 keep
            // the error text visible; any other value changes nothing.
            switch (permissionResult)
            {
                case 1:
                {
                    setPermissionUi(false);
                    initCamera();
                    {
                        // Posted to the preview view, so it runs on the UI thread after this
                        // callback returns.
                        viewFinder.post(new CameraDeniedAction(this, 8));
                    }
                    break;
                }
                case 2:
                case 3:
                {
                    setPermissionUi(true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * カメラ権限が無ければ権限エラーを表示して一度だけリクエストする。
     * 権限があればカメラを準備する。
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        // The request is made once per activity instance; later resumes while the permission is
        // still denied only show the error text.
        if (this.permissionHelper.isPermissionDenied(android.Manifest.permission.CAMERA))
        {
            setPermissionUi(true);
            if (!this.permissionRequested)
            {
                // リクエスト済みとする
                this.permissionRequested = true;
                this.permissionHelper.requestCameraPermission();
            }
        }
        else
        {
            setPermissionUi(false);
            // Runs on every resume with the permission granted; after the first call the executor
            // is reused.
            initCamera();
            {
                viewFinder.post(new CameraDeniedAction(this, 8));
            }
        }
    }


    @Override
    public final void onStart()
    {
        super.onStart();
    }


    /**
     * 縦方向のチェック中かどうか。
     */
    public final boolean isVerticalMode()
    {
        boolean vert = false;
        switch(state)
        {
            // BRUSH_START counts as vertical, while INITIAL, every horizontal phase and the
            // analysis phases fall to the horizontal branch.
            case BRUSH_START:
            case BRUSH_VERT:
            case BRUSH_VERT_DETECTING_PRE_CHECK:
            case BRUSH_VERT_DETECTING_CHECKED:
            case BRUSH_VERT_DETECTING:
            case BRUSH_VERT_DETECTED:
            {
                vert = true;
                break;
            }
            default:
            {
                vert = false;
                break;
            }
        }
        return vert;
    }


    public final void playAnimation(ImageView imageView, int resId)
    {
        // Precondition: resId is an animation-list, since the drawable is cast to
        // AnimationDrawable. The 1 ms exit fade makes frame changes almost instant.
        imageView.setImageResource(resId);
        if (imageView.getDrawable() != null)
        {
            AnimationDrawable  animation = (AnimationDrawable)imageView.getDrawable();
            animation.setExitFadeDuration(1);
            animation.start();
        }
    }


    /**
     * 音声の再生開始。
     */
    public final void startBlink()
    {
        // Starts the clip loaded by applyState after removing any pending playback callback; with
        // a null player, as after releasePlayer, nothing plays.
        if (null != player)
        {
            this.blinkHandler.removeCallbacks(playbackRunnable);
            playbackRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    player.start();
                }
            };
            player.start();
        }
    }

    /**
     * タイムアウトの停止。
     */
    public final void cancelTimeout()
    {
        // Removes the pending timeout but keeps the reference.
        if (timeoutRunnable != null && uiHandler != null)
        {
            uiHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * 解説ダイアログのページ数を設定する。
     */
    public final void setPageCount(int num)
    {
        // Shows indicators 3 to num - 1 and hides num to 5; the first three are never touched
        // here. For example, 4 shows index 3 and hides 4 and 5, and 6 shows 3 to 5. A num above 6
        // indexes past the six buttons.
        pageCount = num;
        for (int i = 3; i < pageCount; i++)
        {
            pageButtons[i].setVisibility(View.VISIBLE);
        }
        for (int i = pageCount; i < 6; i++)
        {
            pageButtons[i].setVisibility(View.GONE);
        }
    }

    public final DisplayManager.DisplayListener displayListener =
            new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayChanged(int displayId) {
                    BrushCheckActivity activity = BrushCheckActivity.this;
                    // Only a change on the display whose id equals displayRotation updates the
                    // targets; added and removed displays are ignored.
                    if (displayId == activity.displayRotation) {
                        // ImageCapture
                        {
                            ImageCapture controller = activity.viewFinderController;

                            if (controller != null)
                            {
                                WindowManager manager = activity.windowManager;
                                // Rotation is read from the activity's own display on API 30 and
                                // newer, and from the window manager's default display before
                                // that; capture then records images in that orientation.
                                int rotation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                                        activity.getDisplay()
                                        : manager.getDefaultDisplay()).getRotation();
                                controller.setTargetRotation(rotation);
                            }
                        }
                        // ImageAnalysis
                        {
                            ImageAnalysis c = activity.imageAnalyzer;
                            if (null != c)
                            {
                                WindowManager manager = activity.windowManager;
                                int r = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
                                        activity.getDisplay()
                                        : manager.getDefaultDisplay()).getRotation();
                                c.setTargetRotation(r);
                            }
                        }

                    }
                }

                @Override
                public void onDisplayAdded(int displayId)
                {
                }

                @Override
                public void onDisplayRemoved(int displayId)
                {
                }
            };

    /**
     * 角丸の画像を作成する。
     */
    public final Bitmap toRoundedBitmap(Bitmap capture)
    {
        // Draws an opaque rounded rectangle, then the photo with SRC_IN, so the photo shows only
        // where the rectangle was drawn and the corners stay transparent. The radius is one
        // eleventh of the width: 1100 px wide gives 100 px corners.
        Bitmap roundedBitmap = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedBitmap);

        int width = capture.getWidth();
        int height = capture.getHeight();

        // Create a paint object for drawing
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        // Draw a rounded rectangle
        float radius = width / 11.0f;
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Register source bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(capture, rect, rect, paint);
        return roundedBitmap;
    }

    /**
     * Background loop that animates the recognizing headline while a DETECTING phase runs; other
     * phases stop it through stopRequested.
     */
    public final class RecognitionProgress extends BackgroundTask
    {
        public int progressCounter = 0;
        /**
         * Set to true by the phases that end detection and by showNgResult; DETECTING clears it
         * before starting the task.
         */
        public boolean stopRequested = false;
        /**
         * 検出中は停止要求まで進捗を通知し続ける。
         */
        @Override
        public final void doInBackground()
        {
            // The loop runs only if a detecting phase is current when the task starts; otherwise
            // the task ends at once.
            if (BrushCheckState.BRUSH_VERT_DETECTING == state || BrushCheckState.BRUSH_HORIZ_DETECTING == state)
            {
                this.progressCounter = 0;
                do
                {
                    {
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The counter rises every 100 ms, wraps from 40 back to 0, and is published on
                    // multiples of 10. The headline therefore changes once a second and repeats
                    // every four seconds: 0, 10, 20, 30, 0 and so on.
                    if (this.progressCounter % 10 == 0)
                    {
                        this.publishProgress(progressCounter);
                    }
                    this.progressCounter++;
                    if (this.progressCounter >= 40)
                    {
                        this.progressCounter = 0;
                    }
                }
                while (false == this.stopRequested);
            }
        }

        /**
         * 進捗に応じて認識中の表示を更新する。
         *
         * @param progress the current progress
         */
        @Override
        public final void onProgress(int progress)
        {
            String message = getString(R.string.brushCheckRecognizing);
            {
                // 0 shows the plain text, and 10, 20 and 30 append one, two and three dots; any
                // other value keeps the plain text.
                switch (progress)
                {
                    case 0:
                    {
                        message = getString(R.string.brushCheckRecognizing);
                        break;
                    }
                    case 10:
                    {
                        message = getString(R.string.brushCheckRecognizing) + '\uff0e';
                        break;
                    }
                    case 20:
                    {
                        message = getString(R.string.brushCheckRecognizing) + "..";
                        break;
                    }
                    case 30:
                    {
                        message = getString(R.string.brushCheckRecognizing) + "...";
                        break;
                    }
                    default:
                        break;
                }
            }
            // Switches to the recognition color; the pre-check phases set it back to the primary
            // color.
            tipsHeadline.setTextColor(getColor(R.color.brush_check_recognition));
            tipsHeadline.setText(message);
        }

        @Override
        public final void onPreExecute()
        {
        }

        @Override
        public final void onPostExecute()
        {

        }

        @Override
        public final void execute()
        {
            // Delegates to BackgroundTask; with empty pre and post hooks, the visible effect comes
            // only from onProgress.
            super.execute();
        }
    }

    public final void setPermissionUi(boolean show)
    {
        // The error text and the guide image are never visible together.
        if (show)
        {
            this.permissionErrorView.setVisibility(View.VISIBLE);
            this.guideImage.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.permissionErrorView.setVisibility(View.INVISIBLE);
            this.guideImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 撮影結果の表示中でなければ、チェックをやり直す。
     */
    @Override
    public final void onRestart()
    {
        super.onRestart();
        // Coming back while a photo is shown keeps the photo-taken dialog. Otherwise the current
        // orientation restarts from its tips phase, which goes on to the pre-check unless the tips
        // are due.
        if (BrushCheckState.BRUSH_VERT_DETECTED == state
                || BrushCheckState.BRUSH_HORIZ_DETECTED == state)
        {
        }
        else
        {
            if (true == isVerticalMode())
            {
                this.transitionTo(BrushCheckState.BRUSH_VERT, true, true);
            }
            else
            {
                this.transitionTo(BrushCheckState.BRUSH_HORIZ, true, true);
            }
        }
    }

    @Override
    public final void onBackPressed()
    {
        // Back never uses the default handling; goBackState chooses between closing the screen and
        // returning to the vertical phase.
        this.goBackState();
    }

    /**
     * Navigates back to the previous state.
     * 縦のチェック中なら画面を閉じ、横のチェック中なら縦のチェックに戻る。
     */
    public final void goBackState()
    {
        // States not listed below, such as BRUSH_VERT, BRUSH_HORIZ, the DETECTED phases and
        // ANALYZE, leave pre at INITIAL, for which applyState does nothing.
        BrushCheckState pre = BrushCheckState.INITIAL;
        {
            switch(state)
            {
                case BRUSH_VERT_DETECTING_PRE_CHECK:
                case BRUSH_VERT_DETECTING_CHECKED:
                case BRUSH_VERT_DETECTING:
                {
                    pre = BrushCheckState.BRUSH_VERT;
                    break;
                }
                case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                case BRUSH_HORIZ_DETECTING_CHECKED:
                case BRUSH_HORIZ_DETECTING:
                {
                    pre = BrushCheckState.BRUSH_HORIZ;
                    break;
                }
                case BRUSH_ANALYZING:
                {
                    pre = BrushCheckState.BRUSH_ANALYZE;
                    break;
                }
                default:
                    break;
            }
        }
        // applyState runs the UI work of pre but does not change state. The switch below still
        // reads the unchanged state. From ANALYZING, pre is ANALYZE, whose work moves back to
        // ANALYZING and nothing else happens. A vertical phase finishes the screen, which skips
        // that work; a horizontal one moves to BRUSH_VERT, whose pre-check clears the horizontal
        // timeout.
        this.applyState(pre, cameraBound);
        {
            switch (state)
            {
                case INITIAL:
                case BRUSH_START:
                case BRUSH_VERT:
                case BRUSH_VERT_DETECTING_PRE_CHECK:
                case BRUSH_VERT_DETECTING_CHECKED:
                case BRUSH_VERT_DETECTING:
                case BRUSH_VERT_DETECTED:
                {
                    this.finish();
                    break;
                }
                case BRUSH_HORIZ:
                case BRUSH_HORIZ_DETECTING_PRE_CHECK:
                case BRUSH_HORIZ_DETECTING_CHECKED:
                case BRUSH_HORIZ_DETECTING:
                case BRUSH_HORIZ_DETECTED:
                {
                    this.transitionTo(BrushCheckState.BRUSH_VERT, true, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void updateTips()
    {
        // Tipsダイアログ本体

        boolean vertical = isVerticalMode();

        // -1 means the page shows a still image set directly; any other value is an animation
        // started at the end. Vertical mode has up to six pages and horizontal mode four, with
        // horizontal content one page earlier: horizontal page 0 shows the still and tips 20 that
        // vertical page 1 shows.
        int tipsImageResId = -1;
        {
            switch (tipsPage)
            {
                case 0:
                {
                    // Only page 0 makes the indicator visible; later pages just move the checked
                    // button.
                    pageIndicator.setVisibility(View.VISIBLE);
                    pageButtons[0].setChecked(true);
                    nextButton.setText(R.string.btnNext);
                    if (true == vertical)
                    {
                        tipsTitle.setText(R.string.brushCheckTips10);
                        tipsText.setText(R.string.brushCheckTips11);
                        tipsImageResId = R.drawable.check_camera_position_anim;
                    }
                    else
                    {
                        tipsTitle.setText(R.string.brushCheckTips20);
                        tipsText.setText(R.string.brushCheckTips21);
                        tipsImage.setImageResource(R.drawable.brush_check_tips_horiz_20);
                        tipsImageResId = -1;
                    }
                    break;
                }
                case 1:
                {
                    pageButtons[1].setChecked(true);
                    nextButton.setText(R.string.btnNext);
                    if (true == vertical)
                    {
                        tipsTitle.setText(R.string.brushCheckTips20);
                        tipsText.setText(R.string.brushCheckTips21);
                        tipsImage.setImageResource(R.drawable.brush_check_tips_vert_20);
                        tipsImageResId = -1;
                    }
                    else
                    {
                        tipsTitle.setText(R.string.brushCheckTips30);
                        tipsText.setText(R.string.brushCheckTips31);
                        tipsImage.setImageResource(R.drawable.check_brush_horiz_angle_anim);
                        tipsImageResId = R.drawable.check_brush_horiz_angle_anim;
                    }
                    break;
                }
                case 2:
                {
                    pageButtons[2].setChecked(true);
                    nextButton.setText(R.string.btnNext);
                    if (true == vertical)
                    {
                        tipsTitle.setText(R.string.brushCheckTips30);
                        tipsText.setText(R.string.brushCheckTips31);
                        tipsImage.setImageResource(R.drawable.check_brush_angle_anim);
                        tipsImageResId = R.drawable.check_brush_angle_anim;
                    }
                    else
                    {
                        tipsTitle.setText(R.string.brushCheckTips40);
                        tipsText.setText(R.string.brushCheckTips41);
                        tipsImageResId = R.drawable.check_brush_horiz_scale_anim;
                    }
                    break;
                }
                case 3:
                {
                    pageButtons[3].setChecked(true);
                    nextButton.setText(R.string.btnNext);
                    tipsTitle.setText(R.string.brushCheckTips40);
                    tipsText.setText(R.string.brushCheckTips41);
                    if (true == vertical)
                    {
                        tipsTitle.setText(R.string.brushCheckTips40);
                        tipsText.setText(R.string.brushCheckTips41);
                        tipsImageResId = R.drawable.check_brush_scale_anim;
                    }
                    else
                    {
                        tipsTitle.setText(R.string.brushCheckTips50);
                        tipsText.setText(R.string.brushCheckTips51);
                        tipsImageResId = R.drawable.check_brush_horiz_pint_anim;
                    }
                    break;
                }
                // Only vertical mode has its own content here; in horizontal mode the page 4 text
                // is set and the previous image stays.
                case 4:
                {
                    pageButtons[4].setChecked(true);
                    nextButton.setText(R.string.btnNext);
                    tipsTitle.setText(R.string.brushCheckTips50);
                    tipsText.setText(R.string.brushCheckTips51);
                    if (true == vertical)
                    {
                        tipsTitle.setText(R.string.brushCheckTips50);
                        tipsText.setText(R.string.brushCheckTips51);
                        tipsImageResId = R.drawable.check_brush_vert_pint_anim;
                    }
                    break;
                }
                // The last vertical page is reached only with six pages on first run; it relabels
                // Next as the shot button.
                case 5:
                {
                    pageButtons[5].setChecked(true);
                    tipsTitle.setText(R.string.brushCheckVertGuidTitle);
                    tipsText.setText(R.string.brushCheckVertGuid);
                    nextButton.setText(R.string.brushCheckShot1);
                    tipsImage.setImageResource(R.drawable.brush_check_vert_shot_stanby);
                    break;
                }
                default:
                    break;
            }
        }
        if (tipsImageResId != -1)
        {
            tipsImage.setImageResource(tipsImageResId);
            playAnimation(tipsImage, tipsImageResId);
        }
    }
    public final void showTips()
    {
        // Tipsダイアログ本体
        tipsPage = 0;
        // Always restarts at page 0; the caller sets the page count so that Next stops at the
        // right page.
        updateTips();
        tipsDialog.show();
    }
    public final void showNgResult()
    {
        // Stops the recognizing indicator and switches the read-result dialog to its NG form, with
        // the icon, both message parts and the retry and stop buttons visible, then logs the
        // failure event. Callers on the capture thread post this to the main looper because it
        // touches views.
        progressTask.stopRequested = true;
        resultIcon.setImageResource(R.drawable.ic_bc_ng);
        resultIcon.setVisibility(View.VISIBLE);
        resultText.setText(R.string.brushCheckReadResultNG);
        String msg = this.getString(R.string.brushCheckReadResultNGMsg) + this.getString(R.string.brushCheckReadResultNGMsg2);
        ngMessageText.setText(msg);
        resultText.setVisibility(View.VISIBLE);
        ngMessageText.setVisibility(View.VISIBLE);
        ngButtonLayout.setVisibility(View.VISIBLE);
        // NG画面
        {
            readResultDialog.show();
        }
        // 失敗統計
        {
            AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_ERROR", "");
        }
    }
    public final Bitmap rotateBitmap90(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Rotates around the center with filtering; createBitmap sizes the output to the rotated
        // bounds, so 400 by 300 becomes 300 by 400.
        matrix.setRotate(90, width / 2, height / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public final void drawGuideMask()
    {
        // The guide layout's position and size give the rectangle cut out of the mask.
        ConstraintLayout guide = findViewById(R.id.brush_guide_layout);
        float[] start = new float[2];
        float[] end = new float[2];
        start[0] = guide.getX();
        start[1] = guide.getY();
        end[0] = start[0] + guide.getWidth();
        end[1] = start[1] + guide.getHeight();

        Paint paint = new Paint();
        Paint transparentPaint = new Paint();
        {
            // A new bitmap the size of maskTopView, so the view must already be laid out;
            // createBitmap rejects a zero width or height.
            Bitmap captureBitmap = Bitmap.createBitmap(maskTopView.getWidth(), maskTopView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(captureBitmap);

            // ガイドを除いた領域に描画するためのPaint(透過の条件を含む)
            Context context = ApplicationCustom.appContext;
            {
                paint.setColor(ContextCompat.getColor(context, R.color.base2));
            }
            // Alpha 178 of 255 makes the fill about 70 percent opaque.
            paint.setAlpha(178); // 0～255 透過率

            // 全体を半透明で塗りつぶす
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            // ガイドの領域を透明に抜く
            paint.setAlpha(255);
            // CLEAR erases whatever lies under the shape, leaving a fully transparent rounded
            // window over the guide.
            transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            final RectF rectF = new RectF(start[0], start[1], end[0], end[1]);

            // The corner radius is one eleventh of the guide width, cut to whole pixels: 300 px
            // gives 27.
            float roundness = rectF.width() / 11;
            canvas.drawRoundRect(rectF, (int) roundness, (int) roundness, transparentPaint);

            this.maskTopView.setImageBitmap(captureBitmap);
            this.maskTopView.setVisibility(View.VISIBLE);
        }
        // シャッターボタンの上の余白が下の余白より狭い場合は、マージンを外して中央に寄せる。
        {
            // A Y of 0 or less leaves the layout as it is. Otherwise the gap above the shutter
            // (down from the bottom of slideImageLayout) is compared with the gap below it (to the
            // real screen bottom). With a slide bottom at 1200, the shutter at 1300 and 200 tall,
            // and a screen 2000 high, that gives 100 above and 500 below, so the margins are
            // dropped and the button is centered with a 0.5 bias.
            if (this.shutterButton.getY() <= 0)
            {
            }
            else
            {
                Display display = this.getWindowManager().getDefaultDisplay();
                Point sizePt = new Point(0, 0);
                display.getRealSize(sizePt);

                LinearLayout slideImage = findViewById(R.id.slideImageLayout);
                float bottom = slideImage.getY() + slideImage.getHeight();
                float upDrawMargin = this.shutterButton.getY() - bottom;
                float bottomDrawMargin = sizePt.y - (this.shutterButton.getY() + this.shutterButton.getHeight());
                if (upDrawMargin < bottomDrawMargin)
                {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) shutterButton.getLayoutParams();
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                    lp.verticalBias = 0.5f;
                    this.shutterButton.setLayoutParams(lp);
                }

            }

        }
    }

    /**
     * 撮影が完了したお知らせ。
     * Capture callback of the analysis loop: MultiTaskRunnable kind 7 analyses the captured frame
     * and shows the result through transitionTo. This runs on analysisExecutor, not the main
     * thread; cameraBound marks the transition as capture-driven, so it plays no audio cue.
     */
    public static final class ImageCapturedCallback extends ImageCapture.OnImageCapturedCallback {
        /**
         * Kept so a failed capture can reset analysisRunning.
         */
        public final BrushCheckActivity outer;

        public ImageCapturedCallback(BrushCheckActivity outer) {
            this.outer = outer;
        }

        @Override
        public void onCaptureSuccess(ImageProxy image) {
            // cameraBound is static and is read and cleared by transitionTo. run() is called
            // directly, so the analysis runs on this executor thread and holds back the next
            // callback until it is done.
            cameraBound = true;
            new app.core.MultiTaskRunnable(this, image, 7).run();
        }

        /**
         * A failed capture, as after the camera is unbound on pause, ends this round of the loop;
         * the next startAnalysis, from the shutter or the next phase, takes a picture again.
         */
        @Override
        public void onError(ImageCaptureException exception) {
            outer.analysisRunning = false;
        }
    }
}
