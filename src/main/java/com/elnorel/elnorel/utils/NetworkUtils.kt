package com.elnorel.elnorel.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.elnorel.elnorel.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer
import kotlin.math.min

/** Connectivity, the image loader that shows avatars, and the device's name. */
object NetworkUtils {

    /** Whether the active network can reach the internet. */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @JvmStatic
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = DisplayUtils.dpToPx(context, dp)

    /** Sets up the image loader once, with the given number of loading threads. */
    @JvmStatic
    fun init(context: Context, threadPoolSize: Int) {
        if (ImageLoader.getInstance().isInited) return
        val config = ImageLoaderConfiguration.Builder(context.applicationContext)
            .threadPoolSize(threadPoolSize)
            .defaultDisplayImageOptions(getDisplayImageOptions())
            .build()
        ImageLoader.getInstance().init(config)
    }

    /** Avatars: cached, shown round, the unknown-profile picture while loading or on failure. */
    @JvmStatic
    fun getDisplayImageOptions(): DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_profile_unknown)
        .showImageForEmptyUri(R.drawable.ic_profile_unknown)
        .showImageOnFail(R.drawable.ic_profile_unknown)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(CircleBitmapDisplayer())
        .build()

    @JvmStatic
    fun avatarDisplayOptions(): DisplayImageOptions = getDisplayImageOptions()

    /** The centre square of the picture, cut round. */
    @JvmStatic
    fun toAvatarBitmap(bitmap: Bitmap): Bitmap {
        val size = min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawOval(RectF(0f, 0f, size.toFloat(), size.toFloat()), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val left = (bitmap.width - size) / 2
        val top = (bitmap.height - size) / 2
        canvas.drawBitmap(bitmap, Rect(left, top, left + size, top + size), Rect(0, 0, size, size), paint)
        return output
    }

    @JvmStatic
    fun getDeviceModel(): String =
        if (Build.MODEL.startsWith(Build.MANUFACTURER, ignoreCase = true)) Build.MODEL
        else "${Build.MANUFACTURER} ${Build.MODEL}"
}
