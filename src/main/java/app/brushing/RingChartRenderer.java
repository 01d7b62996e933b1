/*
 * Renders a ring chart into one 500×500 ARGB bitmap that the constructor allocates once and every
 * draw method reuses and returns. Each draw method paints filled wedges clockwise from the top,
 * each one starting where the previous one ended, then covers the middle with a white circle so
 * only a ring is left. Paints and bounds are set up once in the constructor, and callers pass
 * sweep angles in degrees.
 */
package app.brushing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.panasonic.oraldoltz.R;

/**
 * 円グラフをビットマップに描画する。
 * 各区間を上端から時計回りに描き、最後に中央を白い円で塗る。
 */

public final class RingChartRenderer {

    /** 円グラフの一辺の長さ（ピクセル） */
    private static final int SIZE = 500;
    /** 外円の左上座標（ピクセル） */
    private static final float OUTER_INNER = 0;
    /** 外円の右下座標（ピクセル） */
    private static final float OUTER_OUTER = SIZE;
    /** 中央の白い円の左上座標（ピクセル） */
    private static final float CENTER_INNER = 83;
    /** 中央の白い円の右下座標（ピクセル） */
    private static final float CENTER_OUTER = 417;
    /** 外円を描画する領域 */
    public RectF arcBounds = new RectF();
    /** 中央の白い円を描画する領域 */
    public RectF centerBounds = new RectF();

    /** 描画に使うビットマップ */
    public Bitmap bitmap;
    /** ビットマップに描画するキャンバス */
    public Canvas canvas;

    /** stronger 区間の描画ペイント */
    public Paint strongerPaint;
    /** strong 区間の描画ペイント */
    public Paint strongPaint;
    /** safe 区間の描画ペイント */
    public Paint safePaint;
    /** error 区間の描画ペイント */
    public Paint errorPaint;
    /** angle_safe 区間の描画ペイント */
    public Paint angleSafePaint;
    /** move_error 区間の描画ペイント */
    public Paint moveErrorPaint;

    /** 中央の白い円を描画するペイント */
    public Paint centerPaint;

    public RingChartRenderer(Context context) {
        // The bitmap and canvas are created once and shared by all draw methods, and nothing
        // clears them, so pixels outside a new call's wedges keep whatever an earlier call drew
        // there.
        bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // ペイント
        strongerPaint = new Paint();
        // FILL together with drawArc's useCenter=true gives solid pie wedges rather than outlines,
        // and anti-aliasing smooths their curved edges.
        strongerPaint.setColor(context.getColor(R.color.stronger));
        strongerPaint.setAntiAlias(true);
        strongerPaint.setStyle(Paint.Style.FILL);

        safePaint = new Paint();
        safePaint.setColor(context.getColor(R.color.safe));
        safePaint.setAntiAlias(true);
        safePaint.setStyle(Paint.Style.FILL);

        angleSafePaint = new Paint();
        angleSafePaint.setColor(context.getColor(R.color.angle_safe));
        angleSafePaint.setAntiAlias(true);
        angleSafePaint.setStyle(Paint.Style.FILL);

        strongPaint = new Paint();
        strongPaint.setColor(context.getColor(R.color.strong));
        strongPaint.setAntiAlias(true);
        strongPaint.setStyle(Paint.Style.FILL);

        errorPaint = new Paint();
        errorPaint.setColor(context.getColor(R.color.error));
        errorPaint.setAntiAlias(true);
        errorPaint.setStyle(Paint.Style.FILL);

        moveErrorPaint = new Paint();
        moveErrorPaint.setColor(context.getColor(R.color.move_error));
        moveErrorPaint.setAntiAlias(true);
        moveErrorPaint.setStyle(Paint.Style.FILL);

        // The outer bounds span the whole bitmap (0 to 500), so the wedges have radius 250 around
        // the point (250, 250).
        arcBounds.set(OUTER_INNER, OUTER_INNER, OUTER_OUTER, OUTER_OUTER);
        // This square shares the same center, so its circle has a diameter of 334 and leaves a
        // coloured ring 83 px wide.
        centerBounds.set(CENTER_INNER, CENTER_INNER, CENTER_OUTER, CENTER_OUTER);

        // 中央の白い円
        centerPaint = new Paint();
        // The hole is painted opaque white, so it shows white rather than whatever lies behind the
        // bitmap.
        centerPaint.setColor(Color.WHITE);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);
    }

    /** Pattern: STRONGER → STRONG → SAFE */
    public final Bitmap drawStrongSafeRing(int perfectAngle, int strongAngle, int strongerAngle) {
        // drawArc measures degrees from 3 o'clock, clockwise, so -90 starts at 12 o'clock; e.g.
        // (perfect 180, strong 90, stronger 90) gives stronger -90..0, strong 0..90 and safe
        // 90..270, closing the circle.
        canvas.drawArc(arcBounds, -90, strongerAngle,  true, strongerPaint);
        canvas.drawArc(arcBounds, -90 + strongerAngle, strongAngle, true, strongPaint);
        canvas.drawArc(arcBounds, -90 + strongerAngle + strongAngle, perfectAngle, true,
                safePaint);

        // 中央を白で塗る
        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);

        // The same bitmap instance is returned by every draw method.
        return bitmap;
    }

    /** Pattern: STRONGER → STRONG → SAFE → ERROR */
    public final Bitmap drawFourArcRing(
            int perfectAngle, int strongAngle, int strongerAngle, int moveErrorAngle) {
        // The running angle adds each sweep in turn, so each wedge starts exactly where the
        // previous one ended, and the fourth wedge is painted with errorPaint.
        int angle = -90;
        canvas.drawArc(arcBounds, angle, strongerAngle, true, strongerPaint);
        angle += strongerAngle;
        canvas.drawArc(arcBounds, angle, strongAngle, true, strongPaint);
        angle += strongAngle;
        canvas.drawArc(arcBounds, angle, perfectAngle, true, safePaint);
        angle += perfectAngle;
        canvas.drawArc(arcBounds, angle, moveErrorAngle, true, errorPaint);

        // The white circle is drawn last so it covers the wedge tips meeting at the center; drawn
        // first, the wedges would paint over it.
        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);
        return bitmap;
    }

    /** Pattern: MOVE_ERROR → SAFE */
    public final Bitmap drawTwoArcRing(int angle, int moveErrorAngle) {
        int start = -90;
        // The move-error wedge starts at the top, and the safe wedge follows from start +
        // moveErrorAngle.
        canvas.drawArc(arcBounds, start, moveErrorAngle, true, moveErrorPaint);
        // move_error の続きに safe を描画
        canvas.drawArc(arcBounds, start + moveErrorAngle, angle,  true, safePaint);
        // 中心の白円
        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);
        return bitmap;
    }

    /** Pattern: MOVE_ERROR → SAFE → ERROR */
    public final Bitmap drawMoveErrorRing(int angle, int moveErrorAngle, int errorAngle) {
        int start = -90;
        canvas.drawArc(arcBounds, start, moveErrorAngle, true, moveErrorPaint);
        canvas.drawArc(arcBounds, start + moveErrorAngle, angle, true, safePaint);
        canvas.drawArc(arcBounds, start + moveErrorAngle + angle, errorAngle, true,
                errorPaint);

        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);
        return bitmap;
    }

    /** Pattern: STRONGER → STRONG → ANGLE_SAFE → ERROR */
    public final Bitmap drawAngleSafeErrorRing(int angleSafeAngle, int angle, int totalAngle,int errorAngle) {
        // Here totalAngle is the stronger wedge's sweep; e.g. (60, 120, 90, 90) gives stronger
        // -90..-30, strong -30..90, angle-safe 90..180 and error 180..270.
        canvas.drawArc(arcBounds, -90, totalAngle,  true, strongerPaint);
        canvas.drawArc(arcBounds, -90 + totalAngle, angle, true, strongPaint);
        canvas.drawArc(arcBounds, -90 + totalAngle + angle, angleSafeAngle, true,
                angleSafePaint);

        canvas.drawArc(arcBounds, -90 + totalAngle + angle +
                angleSafeAngle, errorAngle, true, errorPaint);

        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);

        return bitmap;
    }

    /** Pattern: STRONGER → STRONG → ANGLE_SAFE */
    public final Bitmap drawAngleSafeRing(int angleSafeAngle, int angle, int totalAngle) {
        // These are the same three wedges as drawAngleSafeErrorRing without the error wedge, so if
        // the sweeps total less than 360 the rest of the ring keeps its earlier pixels.
        canvas.drawArc(arcBounds, -90, totalAngle, true, strongerPaint);
        canvas.drawArc(arcBounds, -90 + totalAngle, angle, true, strongPaint);
        canvas.drawArc(arcBounds, -90 + totalAngle + angle, angleSafeAngle, true,
                angleSafePaint);

        canvas.drawArc(centerBounds, -90, 360, true, centerPaint);
        return bitmap;
    }
}
