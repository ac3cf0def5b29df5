/*
 * Bitmap helpers that draw into new ARGB_8888 bitmaps with Canvas and Paint. Compositing modes
 * mask an image to rounded corners, fade it toward the bottom, or draw an initials circle. Glide
 * is used to load a bitmap from a URL and pass it to a callback through BitmapCallback.
 */
package image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.media.ThumbnailUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.fullstory.FS
import com.bumptech.glide.request.target.Target

object BitmapUtils {

    /**
     * Returns a new bitmap the same size as the source, with corners of the given pixel radius;
     * the source bitmap is not changed.
     */
    fun roundCorners(bitmap: Bitmap, radius: Int): Bitmap {
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        val image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(image)

        val paint = Paint()
        val rect = Rect(0, 0, imageWidth, imageHeight)
        val rectF = RectF(rect)

        val roundPixel = radius.toFloat()

        paint.isAntiAlias = true
        // Clears the canvas to fully transparent, so that only the rounded rectangle counts as
        // destination for SRC_IN.
        canvas.drawARGB(0, 0, 0, 0)
        // Only the alpha of this opaque color matters; its RGB never shows in the result.
        paint.color = 0xff424242.toInt()
        canvas.drawRoundRect(rectF, roundPixel, roundPixel, paint)

        // SRC_IN keeps source pixels only where the rounded rectangle was drawn; outside the
        // corners the result stays transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The same rect is used as source and destination, so the bitmap is copied 1:1 with no
        // scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return image
    }

    /**
     * Returns a copy whose lower half fades out towards the bottom edge; the source bitmap is recycled.
     */
    fun fadeEdges(bitmap: Bitmap): Bitmap {
        val imageWidth = bitmap.width
        val imageHeight = bitmap.height

        val image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)

        val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The gradient runs from the bottom (y = height) up to the top. For height 400, rows
        // 300–400 are transparent, rows 200–300 fade in, and rows 0–200 are opaque.
        val colors = intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.BLACK, Color.BLACK)
        val positions = floatArrayOf(0f, 0.25f, 0.5f, 1f)
        val gradient = LinearGradient(
            0f, imageHeight.toFloat(), 0f, 0f, colors, positions,
            Shader.TileMode.CLAMP
        )
        // The bitmap shader is the destination and the gradient is the source; DST_IN scales the
        // bitmap's alpha by the gradient's alpha.
        val composeShader: Shader = ComposeShader(shader, gradient, PorterDuff.Mode.DST_IN)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.setShader(composeShader)
        Canvas(image).drawPaint(paint)
        // The source bitmap is given up only after drawPaint has read it through the shader;
        // callers must not use it afterwards.
        FS.bitmap_recycle(bitmap)
        return image
    }

    /**
     * Draws a filled circle of the given color that fills a size×size square, with the initials
     * centred in white.
     */
    fun createInitialsAvatar(initials: String, size: Int, color: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = color
        paint.isAntiAlias = true

        // Draw circle
        canvas.drawCircle(
            size / 2f,
            size / 2f,
            size / 2f,
            paint
        )

        // Draw text
        paint.color = Color.WHITE
        // The text height is half the avatar size; for size 100 the textSize is 50.
        paint.textSize = size * 0.5f
        paint.textAlign = Paint.Align.CENTER
        val bounds = Rect()
        paint.getTextBounds(initials, 0, initials.length, bounds)
        // Text bounds are measured from the baseline, so exactCenterY is negative. With size 100
        // and bounds top -36, bottom 0, the center is -18 and the baseline is 68, which centres
        // the glyphs vertically.
        val yPos = (size / 2f - bounds.exactCenterY())
        canvas.drawText(initials, size / 2f, yPos, paint)
        return bitmap
    }

    fun cropThumbnail(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // Scales the bitmap and centre-crops it to exactly width×height, returning a new bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height)
    }

    /**
     * Loads a bitmap from the given URL using Glide and returns it to the callback.
     *
     * @param context The context to load with.
     * @param url The URL of the image to load.
     * @param onReady Callback that receives the loaded Bitmap or null if not available.
     */
    fun loadBitmap(context: Context, url: String?, onReady: (Bitmap?) -> Unit) {
        // A null URL calls back right away on the caller's thread, without starting a Glide
        // request.
        if (url == null) {
            onReady(null)
            return
        }

        // submit() starts an asynchronous load at the image's original size; the returned future
        // is dropped, so the result arrives only through the listener.
        com.bumptech.glide.Glide.with(context)
            .asBitmap()
            .load(url)
            .listener(BitmapCallback(onReady))
            .submit()
    }

    /**
     * A Glide RequestListener implementation that provides a Bitmap via callback.
     *
     * @property onBitmapReady Callback invoked with the loaded Bitmap (or null if failed).
     */
    class BitmapCallback(private val onBitmapReady: (Bitmap?) -> Unit) : RequestListener<Bitmap> {
        /**
         * Returning false lets Glide go on with its normal failure handling after the callback
         * runs.
         */
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            onBitmapReady(null)
            return false
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            onBitmapReady(resource)
            // Returning false lets Glide still deliver the resource to its target as usual.
            return false
        }
    }
}
