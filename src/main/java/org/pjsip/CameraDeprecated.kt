package org.pjsip

import android.hardware.Camera
import android.util.Log

/**
 * Uses the old android.hardware.Camera API throughout.
 */
@Suppress("DEPRECATION")
class CameraDeprecated : CameraSupport {

    /** Returns how many cameras are available at the time of the request.
     */
    override fun getCount(): Int {
        return Camera.getNumberOfCameras()
    }

    /**
     * Returns information about the camera at the specified index.
     *
     * @param index the index of the camera from which information should be fetched
     * @return information about the camera or null if the camera is not available
     */
    override fun getInfo(index: Int): PjCameraInfo? {
        // An out-of-range index returns null without opening any camera.
        if (index >= 0 && index < getCount()) {
            var camera: Camera
            try {
                // Opening fails if the camera is busy or unavailable; nothing is held, so null is
                // returned.
                camera = Camera.open(index)
            } catch (e: Exception) {
                Log.d("IOException", e.message.toString())
                Log.d("PjCameraInfo", "GetCameraInfo")
                return null
            }

            val info = PjCameraInfo()

            // Facing and orientation are set first so they survive a later parameter failure.
            val pjCameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(index, pjCameraInfo)

            info.facing = pjCameraInfo.facing
            info.orient = pjCameraInfo.orientation

            var re: RuntimeException? = null
            // Set only when reading the parameters failed, before the camera was released
            var failedCamera: Camera? = null

            try {
                // Parameters are read before release; the conversions below use only params.
                val params = camera.parameters
                camera.release()

                try {
                    info.supportedFormat = integerListToIntArray(params.supportedPreviewFormats)
                    info.supportedFps1000 = intArrayListToIntArray(params.supportedPreviewFpsRange)
                    info.supportedSize = cameraSizeListToIntArray(params.supportedPreviewSizes)
                } catch (e: RuntimeException) {
                    // This fails after release, so failedCamera stays null and nothing is released
                    // twice.
                    re = e
                }

            } catch (e: RuntimeException) {
                // Reading parameters failed before release, so the camera is kept to be released
                // below.
                re = e
                failedCamera = camera
            }

            if (re != null) {
                Log.e("PjCameraInfo", "GetCameraInfo error ", re)
                failedCamera?.release()
            }

            Log.d("PjCameraInfo", "GetCameraInfo")

            // After an error info is still returned, holding only the fields set before it.
            return info
        } else {
            return null
        }
    }

    /**
     * Convenience method to turn a List<Camera.Size> object to an IntArray representing
     * its supported dimensions. Each dimension is represented by two integers per frame (width
     * and height). Ex: IntArray[0] := frame 1 width, IntArray[1] := frame 1 height, etc.
     *
     * @param list The List<Camera.Size> object to be converted
     * @return The IntArray representation of the object
     */
    private fun cameraSizeListToIntArray(list: List<Camera.Size>?): IntArray {
        if (list == null) {
            return IntArray(0)
        }

        var i = 0
        // Flattened width, height pairs, e.g. 640x480 and 320x240 give 640, 480, 320, 240.
        val dimensions = IntArray(2 * list.size)

        for (size in list) {
            dimensions[i++] = size.width
            dimensions[i++] = size.height
        }
        Log.d("PjCameraInfo", "CameraSizeListToIntArray")
        return dimensions
    }

    /**
     * Convenience method to turn a List<IntArray> object to an IntArray.
     *
     * @param list The List<IntArray> object to be converted
     * @return The IntArray representation of the object
     */
    private fun intArrayListToIntArray(list: List<IntArray>?): IntArray {
        if (list == null) {
            return IntArray(0)
        }

        val dimensions = IntArray(2 * list.size)
        var i = 0

        for (ia in list) {
            // Only the first two values of each entry, min then max fps, are kept.
            dimensions[i++] = ia[0]
            dimensions[i++] = ia[1]
        }

        return dimensions
    }

    /**
     * Convenience method to turn a List<Int> object to an IntArray.
     *
     * @param list The List<Int> object to be converted
     * @return The IntArray representation of the object
     */
    private fun integerListToIntArray(list: List<Int>?): IntArray {
        if (list == null) {
            return IntArray(0)
        }

        val formats = IntArray(list.size)
        var i = 0

        for (j in list) {
            formats[i++] = j
        }

        return formats
    }
}
