/*
 * Runs ImageAnalyzer under Robolectric with native graphics, so Canvas draws real pixels into
 * frames made of flat-coloured rectangles. The two image tests first fill fields of the shared
 * TemplateContours singleton with reference contours and grey reference Mats decoded from raw
 * resources. They then call extractRegions or classifyBitmap and check the brush type, error code
 * and measured sizes. The third test builds a RecognitionResult and a RegionResult by hand and
 * checks the grade that gradeSample gives. Fields set by one test stay on the singleton for the
 * tests that run after it.
 */
package vision;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import com.panasonic.oraldoltz.R;

import imagescan.ErrorCode;
import imagescan.NewsClickListener;
import imagescan.RecognitionResult;
import imagescan.RegionResult;
import imagescan.ResultMeta;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vision2.ContourUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageAnalyzerTest {

    @BeforeClass
    public static void loadOpenCv() {
        // Loads the OpenCV native library once for the class, because every Mat and Imgproc call
        // below needs it; the boolean this returns is not checked.
        OpenCVLoader.initDebug();
    }

    @Test
    public void uprightFrameGivesBaseAndBristleBoxes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateContours t = TemplateContours.getInstance();
        t.refContourD1 = ContourUtils.extractLargestContour(Utils.loadResource(context, R.raw.vertical_base_0800)).contour;
        t.refContourD2 = ContourUtils.extractLargestContour(Utils.loadResource(context, R.raw.vertical_brist_0800)).contour;
        t.refMatD1 = Utils.loadResource(context, R.raw.ssim_vertical_base_0800);
        // Converts in place to a single grey channel, because loadResource keeps the channel count
        // as stored and a colour PNG would otherwise stay multi-channel.
        Imgproc.cvtColor(t.refMatD1, t.refMatD1, Imgproc.COLOR_RGB2GRAY);
        t.refMatD2 = Utils.loadResource(context, R.raw.ssim_vertical_brist_0800);
        Imgproc.cvtColor(t.refMatD2, t.refMatD2, Imgproc.COLOR_RGB2GRAY);
        // Every upright template is scored, so the other types get the same templates.
        t.refContourF1 = t.refContourH1 = t.refContourJ1 = t.refContourD1;
        t.refContourF2 = t.refContourH2 = t.refContourJ2 = t.refContourD2;
        t.refMatF1 = t.refMatH1 = t.refMatJ1 = t.refMatD1;
        t.refMatF2 = t.refMatH2 = t.refMatJ2 = t.refMatD2;

        // The stand-in segmentation reads strong colour as the base and near-white as bristles.
        Bitmap frame = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // White bristle rectangle from x 190 to 322, so 132 px wide, which is the outerRect width
        // asserted below.
        canvas.drawRect(190, 150, 322, 270, paint);
        paint.setColor(Color.BLUE);
        // Blue base from x 200 to 312, so 112 px wide. Blue has a channel spread of 255, well over
        // the 60 that marks colour, while the 40-grey background has none.
        canvas.drawRect(200, 300, 312, 340, paint);

        RegionResult result = new ImageAnalyzer(context).extractRegions(frame);

        assertEquals("E000", result.first);
        // The third argument lets the measured width be off by up to 2 px either way.
        assertEquals(112, result.innerRect.width, 2);
        assertEquals(132, result.outerRect.width, 2);
    }

    @Test
    public void sideFrameMeasuresBristleLength() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TemplateContours t = TemplateContours.getInstance();
        t.refContourE1 = t.refContourG1 = t.refContourI1 = t.refContourK1 =
                ContourUtils.extractLargestContour(Utils.loadResource(context, R.raw.horizontal_base_0800)).contour;
        t.refContourE2 = t.refContourG2 = t.refContourI2 = t.refContourK2 =
                ContourUtils.extractLargestContour(Utils.loadResource(context, R.raw.horizontal_brist_0800)).contour;
        t.refMatE1 = Utils.loadResource(context, R.raw.ssim_horizontal_base_0800);
        Imgproc.cvtColor(t.refMatE1, t.refMatE1, Imgproc.COLOR_RGB2GRAY);
        t.refMatE2 = Utils.loadResource(context, R.raw.ssim_horizontal_brist_0800);
        Imgproc.cvtColor(t.refMatE2, t.refMatE2, Imgproc.COLOR_RGB2GRAY);
        t.refMatG1 = t.refMatI1 = t.refMatK1 = t.refMatE1;
        t.refMatG2 = t.refMatI2 = t.refMatK2 = t.refMatE2;

        // Bristles 120 px tall over a 240 px base; the white bristles classify as the first type.
        Bitmap frame = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Bristles span y 150 to 270 and the base starts at 270, so the two regions touch with no
        // gap; both are 240 px wide.
        canvas.drawRect(136, 150, 376, 270, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(136, 270, 376, 330, paint);

        RecognitionResult result = new ImageAnalyzer(context).classifyBitmap(frame);

        assertEquals("E000", result.first);
        assertEquals(ErrorCode.EW_0800, result.errorCode);
        // 120 px at 30 mm per 240 px base.
        assertEquals(15.0f, result.confidence, 0.5f);
    }

    @Test
    public void wideGapGradesReplacement() {
        RecognitionResult side = new RecognitionResult(ErrorCode.EW_0800, 9.0f, null, null, Collections.emptyMap());
        // The gap on each side of the inner rect is 10 px: on the left 100 - 90 = 10, on the right
        // (90 + 146) - (100 + 126) = 236 - 226 = 10.
        RegionResult upright = new RegionResult("E000", new org.opencv.core.Rect(100, 0, 126, 10),
                new org.opencv.core.Rect(90, 0, 146, 10), null);
        // 10 px of 126 px at 12.6 mm is 1.0 mm each side, past the 0.5 fail gap.
        ResultMeta meta = new ImageAnalyzer(null).gradeSample(side, upright,
                new NewsClickListener(0.4f, 0.5f, 0.4f, 0.5f, 8.0f, 8.5f));
        assertEquals("R003", meta.code);
        // The value is the side result's error code, EW_0800, written without its underscore.
        assertEquals("EW0800", meta.value);
    }
}
