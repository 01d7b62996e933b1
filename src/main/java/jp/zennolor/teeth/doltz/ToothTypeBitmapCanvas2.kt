/*
 * Builds one tooth-chart bitmap for the upper or the lower jaw and shows it as this view's
 * background. composeBitmap decodes a base image and picks upperValues or lowerValues by
 * upperPosition. For slots 0, 2, 3 and 5 it maps each code to a drawable family, which loadBitmap
 * resolves by name, and stacks that drawable centred on the base; the result is kept in clBitmap.
 * It then posts a CameraDeniedAction to the main thread. Set upperPosition and packageName before
 * calling composeBitmap, because both steer the resource lookups. onDraw only copies
 * backgroundDrawable into the background while lockCanvas is false.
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
class ToothTypeBitmapCanvas2(context: Context, attrs: AttributeSet) : View(context, attrs) {
    /**
     * Chooses the jaw: true selects the _up_ resources and upperValues, false the _low_ resources
     * and lowerValues.
     */
    var upperPosition: Boolean = false

    var lockCanvas: Boolean = false
    private val context: Context
    var backgroundDrawable: BitmapDrawable? = null
    var clBitmap: Bitmap? = null
    /**
     * Part name suffixes indexed the same way as the result arrays, so index i picks both the
     * value to read and the drawable name to build.
     */
    val partNames = arrayOf("front_backgums_l", "front_frontgums", "front_backgums_r", "back_backgums_l", "back_frontgums", "back_backgums_r")

    var packageName: String? = null

    init {
        this.context = context
    }

    /**
     * Resolves a drawable named type + "_up_" or "_low_" + partNames[i] in packageName and decodes
     * it. For type result_push1_wclean the name is built from result_angle_up_ or
     * result_angle_low_ instead, so i = 2 on the upper jaw gives result_angle_up_front_backgums_r.
     * getIdentifier returns 0 when no drawable has that name.
     */
    fun loadBitmap(i: Int, type: String): Bitmap {

        val bitmap: Bitmap

        if (upperPosition) {

            val resId = if (type == "result_push1_wclean") {
                if (1 != i || 4 != i) {
                    resources.getIdentifier("result_angle_up_" + partNames[i], "drawable", packageName)
                } else {
                    resources.getIdentifier(type + "_up_" + partNames[i], "drawable", packageName)
                }

            } else {
                resources.getIdentifier(type + "_up_" + partNames[i], "drawable", packageName)
            } // 上側
            bitmap = BitmapFactory.decodeResource(resources, resId)
        } else {
            val resId = if (type == "result_push1_wclean") {
                if (1 != i || 4 != i) {
                    resources.getIdentifier("result_angle_low_" + partNames[i], "drawable", packageName)
                } else {
                    resources.getIdentifier(type + "_low_" + partNames[i], "drawable", packageName)
                }

            } else {
                resources.getIdentifier(type + "_low_" + partNames[i], "drawable", packageName)
            } // 下側
            bitmap = BitmapFactory.decodeResource(resources, resId)
        }
        return bitmap
    }

    fun composeBitmap(upperValues: IntArray?, lowerValues: IntArray?) {
        // Both arrays must be non-empty even though only one of them is read; otherwise nothing is
        // composed and no action is posted.
        if (upperValues == null || upperValues.size == 0 || lowerValues == null || lowerValues.size == 0) {
            return
        }

        // The loop below makes up to ten attempts to decode the base. After an Exception or
        // OutOfMemoryError it requests a collection and retries, and the first success ends the
        // loop.
        var bitmap: Bitmap? = null

        var values: IntArray?
        for (i in 0..9) {
            try {
                bitmap = if (upperPosition) {
                    BitmapFactory.decodeResource(resources, R.drawable.result_up_base)
                } else {
                    BitmapFactory.decodeResource(resources, R.drawable.result_low_base)
                }
            } catch (e: Exception) {
                bitmap = null
                System.gc()
            } catch (e: OutOfMemoryError) {
                bitmap = null
                System.gc()
            }
            // Overwritten on every attempt, so clBitmap is null when the last attempt fails.
            clBitmap = bitmap

            if (bitmap != null) {
                break
            }
        }
        // All ten decodes failed, so there is no base to draw on and nothing is posted.
        if (clBitmap == null) {
            return
        }

        if (upperPosition) {
            values = upperValues
        } else {
            values = lowerValues
        }
        var toothType: Int
        // Indices 6 and 7 of the result array are excluded from drawing, along with 1 and 4 below.
        val data = 6
        val name = 7

        // Skipping 1, 4, 6 and 7 leaves only slots 0, 2, 3 and 5 of the chosen array to draw.
        for (i in 0 until 8) {
            if (i != 1 && i != 4 && i != data && i != name) {
                toothType = values[i]
                // Codes -1 to 3 each name a drawable family; any other code leaves partBitmap
                // null, and that slot is not drawn.
                var partBitmap: Bitmap? = null
                var drawableName: String?

                if (-1 == toothType) {
                    drawableName = "result_push4"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (toothType == 0) {
                    drawableName = "result_push1_wclean"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (1 == toothType) {
                    drawableName = "result_push2_normal"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (2 == toothType) {
                    drawableName = "result_push3_soft"
                    partBitmap = loadBitmap(i, drawableName)
                } else if (3 == toothType) {
                    drawableName = "result_sensitive"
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
                        // Each overlay draws into a fresh ARGB_8888 bitmap of the base size: the
                        // previous composite first, then the part centred on it. A 600 px wide
                        // base and a 400 px wide part give x = 100; the halving is integer
                        // division before the float conversion.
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

        // Posted through a Handler on the main Looper, so the action runs on the main thread
        // whatever thread called composeBitmap.
        Handler(Looper.getMainLooper()).post(
                CameraDeniedAction(this, 11)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // While locked, the view keeps whatever background it already had.
        if (lockCanvas) {
            return
        }
        background = backgroundDrawable
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
