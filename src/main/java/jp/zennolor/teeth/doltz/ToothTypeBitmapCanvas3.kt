/*
 * Builds a tooth-chart bitmap for one jaw and shows it as this view's background, using three
 * result codes. composeBitmap decodes the jaw's base image and takes upperValues or lowerValues by
 * upperPosition. For slots 0 to 5 it overlays the drawable that loadBitmap resolves for code -1, 0
 * or 1, stacking the parts in index order into clBitmap, and then posts a CameraDeniedAction built
 * with 7 to the main thread. onDraw applies backgroundDrawable unless lockCanvas is set.
 */
package jp.zennolor.teeth.doltz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import app.core.CameraDeniedAction

import com.panasonic.oraldoltz.R

/**
 * 歯の部位ごとの判定結果画像をベース画像に重ねて表示するView
 */
class ToothTypeBitmapCanvas3(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var upperPosition: Boolean = false

    var lockCanvas: Boolean = false
    private val context: Context
    var backgroundDrawable: BitmapDrawable? = null
    var clBitmap: Bitmap? = null
    /**
     * Suffixes for slots 0 to 5; the value at index i in the result array picks the family that is
     * drawn with partNames[i].
     */
    val partNames = arrayOf("front_backgums_l", "front_frontgums", "front_backgums_r", "back_backgums_l", "back_frontgums", "back_backgums_r")

    var packageName: String? = null

    init {
        this.context = context
    }

    /**
     * The resource name is type, then _up_ or _low_ by upperPosition, then partNames[i], looked up
     * in packageName. For example, result_move for i = 0 on the lower jaw gives
     * result_move_low_front_backgums_l.
     */
    fun loadBitmap(i: Int, type: String): Bitmap {

        val bitmap: Bitmap

        if (upperPosition) {

            val resId = resources.getIdentifier(type + "_up_" + partNames[i], "drawable", packageName)
            bitmap = BitmapFactory.decodeResource(resources, resId)
        } else {
            val resId = resources.getIdentifier(type + "_low_" + partNames[i], "drawable", packageName)
            bitmap = BitmapFactory.decodeResource(resources, resId)
        }
        return bitmap
    }

    fun composeBitmap(upperValues: IntArray?, lowerValues: IntArray?) {
        if (upperValues == null || upperValues.size == 0 || lowerValues == null || lowerValues.size == 0) {
            return
        }

        // The retry loop below makes at most ten attempts. Any Throwable, OutOfMemoryError
        // included, discards the attempt and requests a collection before the next one.
        var bitmap: Bitmap? = null

        var values: IntArray?
        for (i in 0..9) {
            try {
                bitmap = if (upperPosition) {
                    BitmapFactory.decodeResource(resources, R.drawable.result_up_base)
                } else {
                    BitmapFactory.decodeResource(resources, R.drawable.result_low_base)
                }
            } catch (e: Throwable) {
                bitmap = null
                System.gc()
            }
            clBitmap = bitmap

            if (bitmap != null) {
                break
            }
        }
        // No base could be decoded, so composition stops with clBitmap left null.
        if (clBitmap == null) {
            return
        }

        if (upperPosition) {
            values = upperValues
        } else {
            values = lowerValues
        }
        var toothType: Int
        val data = 6
        val name = 7

        for (i in 0 until 8) {
            // Only indices 6 and 7 are skipped, so all six part names are used.
            if (i != data && i != name) {
                toothType = values[i]
                // Codes -1, 0 and 1 map to a drawable; any other value leaves the slot undrawn.
                var partBitmap: Bitmap? = null
                var drawableName: String?

                if (-1 == toothType) {
                    drawableName = "result_push4"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (toothType == 0) {
                    drawableName = "result_push1_wclean"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (1 == toothType) {
                    drawableName = "result_move"
                    partBitmap = loadBitmap(i, drawableName)
                }

                if (partBitmap != null) {
                    var newBitmap: Bitmap? = clBitmap
                    if (newBitmap != null) {
                        val baseBitmap: Bitmap = newBitmap
                        val termW = baseBitmap.width
                        val termH = baseBitmap.height
                        val partW = partBitmap.width
                        val partH = partBitmap.height
                        // Each overlay makes a new base-sized bitmap holding the previous
                        // composite with the part centred on it. The offsets are half the size
                        // difference, rounded down by integer division.
                        newBitmap = Bitmap.createBitmap(termW, termH, Bitmap.Config.ARGB_8888)
                        val cv = Canvas(newBitmap!!)

                        cv.drawBitmap(baseBitmap, 0f, 0f, null)
                        cv.drawBitmap(partBitmap, ((termW - partW) / 2).toFloat(), ((termH - partH) / 2).toFloat(), null)
                        partBitmap.recycle()
                    }
                    clBitmap = newBitmap
                    partBitmap.recycle()
                }
            }
        }

        // The Handler is bound to the main Looper, so the posted action runs on the main thread.
        Handler(Looper.getMainLooper()).post(
                CameraDeniedAction(this, 7)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Locked: the view's background is left as it is.
        if (lockCanvas) {
            return
        }
        background = backgroundDrawable
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
