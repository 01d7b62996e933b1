/*
 * Shows the last brushing result, either as saved still images or as tooth canvases drawn at run
 * time. onCreate looks in the app's private "fb_image" folder. If the folder holds any file, it
 * decodes the files whose names match the known upper and lower result names into two ImageViews,
 * and applyResultVisibility sets the legend icons and labels from each file name. If the folder is
 * empty or missing, onCreate registers inflateListener on the ViewStub. Once onResume inflates the
 * stub, that listener configures both canvases, shows a loading dialog and starts
 * PreviousResultRefresher on a new thread.
 */
package jp.zennolor.teeth.doltz.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import analytics.AnalyticsTracker;
import com.panasonic.oraldoltz.R;
import app.listeners.DialogBaseActivity;
import app.listeners.PreviousResultDismissListener;
import app.listeners.PreviousResultFinishListener;
import app.listeners.PreviousResultRefresher;

import java.io.File;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class PreviousBrushingResultActivity extends DialogBaseActivity {
    /**
     * インデックスのデフォルト値
     */
    public static final int defaultIndex = 0;

    /**
     * Bound to the main looper, so the delayed inflate posted in onResume runs on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    // 歯磨き結果
    public ToothTypeBitmapCanvas upperCanvas = null;
    /**
     * Both canvases stay null unless the stub inflates while inflateListener is registered, which
     * happens only when no saved image file was found.
     */
    public ToothTypeBitmapCanvas lowerCanvas = null;

    // ViewStub
    public ViewStub bitmapStub;

    /**
     * ViewStubインフレート時リスナー
     */
    public ViewStub.OnInflateListener inflateListener = new ViewStub.OnInflateListener() {

        @Override
        public void onInflate(ViewStub stub, View inflated) {
            // The inflated layout must contain both canvas ids; the casts and setter calls fail if
            // either view is missing.
            upperCanvas = (ToothTypeBitmapCanvas) inflated.findViewById(R.id.view_bitmap_upper);
            upperCanvas.setPackageName(getPackageName());
            upperCanvas.setUpperPosition(true); // 上歯設定
            upperCanvas.setIsForResult(true);
            lowerCanvas = (ToothTypeBitmapCanvas) inflated.findViewById(R.id.view_bitmap_lower);
            lowerCanvas.setPackageName(getPackageName());
            lowerCanvas.setUpperPosition(false); // 上歯設定(falseで下歯)
            lowerCanvas.setIsForResult(true);

            // The dialog is shown first so that loadingDialog is set when its dismiss listener is
            // attached on the next line.
            showLoadingDialog(R.string.course_change_dialog);
            loadingDialog.setOnDismissListener( new PreviousResultDismissListener(PreviousBrushingResultActivity.this));
            // The refresher runs off the UI thread, so the UI thread keeps drawing the loading
            // dialog while it works.
            Thread refresher = new Thread(new PreviousResultRefresher(PreviousBrushingResultActivity.this));
            refresher.start();
        }
    };

    /**
     * 左右テキスト
     */
    public TextView leftText;
    public TextView rightText;

    /**
     * 文字列（未評価）
     */
    public TextView unknownText;

    /**
     * 文字列（敏感）
     */
    public TextView sensitiveText;

    /**
     * （未評価）アイコン
     */
    public ImageView pushIcon4;

    /**
     * （敏感）アイコン
     */
    public ImageView pushIcon5;

    // 静止画表示用ImageView
    public ImageView upperImage;
    public ImageView lowerImage;

    /**
     * インスタンスメソッド：onCreate
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_brushing_result);

        HeaderWidget header = (HeaderWidget) findViewById(R.id.prev_result_header);
        ImageView backButton = (ImageView) header.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new PreviousResultFinishListener(this));

        pushIcon4 = (ImageView) findViewById(R.id.ic_push4);
        pushIcon5 = (ImageView) findViewById(R.id.ic_push5);
        unknownText = (TextView) findViewById(R.id.prev_result_unknown_text);
        sensitiveText = (TextView) findViewById(R.id.prev_result_sensitive_text);
        leftText = (TextView) findViewById(R.id.prev_left_txt);
        rightText = (TextView) findViewById(R.id.prev_right_txt);
        bitmapStub = (ViewStub) findViewById(R.id.prev_view_stub_bitmap);

        // Becomes true as soon as the folder has at least one file, even if no file name matches,
        // so the live canvases are skipped and both image views keep their laid-out state.
        boolean existFlg = false;
        File mediaStorageDir = null;

        mediaStorageDir = new File(getApplicationContext().getFilesDir(), "fb_image");

        if (mediaStorageDir.exists()) {
            File[] mediaFilesList = mediaStorageDir.listFiles();
            if (mediaFilesList != null && mediaFilesList.length > 0) {
                existFlg = true;

                upperImage = (ImageView) findViewById(R.id.img_prev_result_upper);
                lowerImage = (ImageView) findViewById(R.id.img_prev_result_lower);

                // Each matching file calls applyResultVisibility again, so the file that listFiles
                // returns last decides the legend; listFiles guarantees no order.
                for (int i = 0; i < mediaFilesList.length; i++) {
                    File data = mediaFilesList[i];

                    if (data.getName().equals("fb_sensitive_and_unrated.pngUPPER") || data.getName().equals("fb_unrated.pngUPPER")
                            || data.getName().equals("fb_sensitive.pngUPPER") || data.getName().equals("fb.pngUPPER")) {
                        applyResultVisibility(data.getName());
                        Bitmap bmp = BitmapFactory.decodeFile(data.getAbsolutePath());
                        upperImage.setImageBitmap(bmp);
                        upperImage.setVisibility(View.VISIBLE);
                    } else if (data.getName().equals("fb_sensitive_and_unrated.pngLOWER") || data.getName().equals("fb_unrated.pngLOWER")
                            || data.getName().equals("fb_sensitive.pngLOWER") || data.getName().equals("fb.pngLOWER")) {
                        applyResultVisibility(data.getName());
                        Bitmap bmp = BitmapFactory.decodeFile(data.getAbsolutePath());
                        lowerImage.setImageBitmap(bmp);
                        lowerImage.setVisibility(View.VISIBLE);
                    }
                }

                // A ViewStub inflates when set VISIBLE or INVISIBLE, so this replaces the stub
                // now. No listener is registered on this path, so the canvases are never
                // configured, and the stub's null parent later makes onResume skip its own
                // inflate.
                bitmapStub.setVisibility(View.INVISIBLE);
                leftText.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.INVISIBLE);

            }
        }

        // The listener is registered only on the no-saved-image path; without it an inflate would
        // show unconfigured canvases and start no refresher.
        if (false == existFlg) {
            bitmapStub.setOnInflateListener(inflateListener);
        }

    }

    /**
     * インスタンスメソッド：onResume
     */
    @Override
    public final void onResume() {
        super.onResume();

        // 画面トラッキング
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);

        // The inflate is posted 50 ms later rather than run inline; the parent check makes a
        // repeat resume, or a stub already inflated in onCreate, skip it, because an inflated
        // ViewStub is removed from its parent.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // Bitmap表示
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bitmapStub.getParent() != null) {
                        bitmapStub.inflate();
                    }
                }
            }, 50);
        }

    }

    /**
     * Maps a saved file name to the legend, using the same name for upper or lower. For example
     * "fb_sensitive_and_unrated.pngLOWER" shows both icon and text pairs, and "fb.pngUPPER" falls
     * to the last branch and hides all four. INVISIBLE keeps each view's space in the layout.
     */
    public final void applyResultVisibility(String dispData) {
        if (dispData.equals("fb_sensitive.pngUPPER") || dispData.equals("fb_sensitive.pngLOWER")) {
            pushIcon5.setVisibility(View.VISIBLE);
            sensitiveText.setVisibility(View.VISIBLE);
            pushIcon4.setVisibility(View.INVISIBLE);
            unknownText.setVisibility(View.INVISIBLE);
        } else if (dispData.equals("fb_unrated.pngUPPER") || dispData.equals("fb_unrated.pngLOWER")) {
            pushIcon4.setVisibility(View.VISIBLE);
            unknownText.setVisibility(View.VISIBLE);
            pushIcon5.setVisibility(View.INVISIBLE);
            sensitiveText.setVisibility(View.INVISIBLE);
        } else if (dispData.equals("fb_sensitive_and_unrated.pngUPPER") || dispData.equals("fb_sensitive_and_unrated.pngLOWER")) {
            pushIcon4.setVisibility(View.VISIBLE);
            unknownText.setVisibility(View.VISIBLE);
            pushIcon5.setVisibility(View.VISIBLE);
            sensitiveText.setVisibility(View.VISIBLE);
        } else {
            pushIcon4.setVisibility(View.INVISIBLE);
            unknownText.setVisibility(View.INVISIBLE);
            pushIcon5.setVisibility(View.INVISIBLE);
            sensitiveText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * インスタンスメソッド：onDestroy
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

    }
}
