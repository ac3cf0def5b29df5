/*
 * Reports the camera count and per-camera capabilities through the Camera2 API for the
 * CameraSupport interface. getInfo reads orientation, facing, target FPS ranges and JPEG output
 * sizes from the camera's characteristics. It flattens the ranges and sizes into pairs in
 * IntArrays. Any lookup failure is logged and replaced by default values rather than a null
 * result. Facing is then remapped, and a fixed pair of preview formats is attached to every
 * result.
 */
package org.pjsip

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2 as Logger

class Camera2 : CameraSupport {

    private fun getCameraManager(): CameraManager {
        return ElnoRelApplication.getInstance().getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * Sets empty arrays and zero orientation and facing; facing is remapped later in getInfo.
     */
    private fun setDefaultParams(info: PjCameraInfo) {
        info.orient = 0
        info.facing = 0
        info.supportedFps1000 = IntArray(0)
        info.supportedSize = IntArray(0)
    }

    /**
     * A CameraAccessException while listing IDs is reported as zero cameras.
     */
    override fun getCount(): Int {
        return try {
            getCameraManager().cameraIdList.size
        } catch (e: CameraAccessException) {
            0
        }
    }

    /**
     * Returns information about the camera at the specified index.
     *
     * @param index the index of the camera from which information should be fetched
     * @return information about the camera
     */
    override fun getInfo(index: Int): PjCameraInfo {
        val info = PjCameraInfo()
        val manager = getCameraManager()
        val cameraCharacteristics: CameraCharacteristics
        try {
            val availableCameraIds = manager.cameraIdList
            // An index outside the ID list throws here and is caught by the
            // IndexOutOfBoundsException handler, which leaves default info.
            cameraCharacteristics = manager.getCameraCharacteristics(availableCameraIds[index])
            val sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION)
            info.orient = sensorOrientation?.toInt() ?: 0
            val cameraLensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
            info.facing = cameraLensFacing?.toInt() ?: 0
            val streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)
            // Each range takes two slots scaled by 1000, so a range of 15..30 becomes 15000,
            // 30000.
            var supportedFps1000 = IntArray((fpsRanges?.size ?: 0) * 2)
            var i = 0
            fpsRanges?.forEach {
                supportedFps1000[i * 2] = it.lower * 1000
                supportedFps1000[i * 2 + 1] = it.upper * 1000
                i++
            }
            info.supportedFps1000 = supportedFps1000
            // Only JPEG output sizes are listed, and a 1280x720 size adds 1280 then 720.
            val cameraSizes = streamConfigurationMap?.getOutputSizes(ImageFormat.JPEG)
            var supportedSize = IntArray((cameraSizes?.size ?: 0) * 2)
            i = 0
            cameraSizes?.forEach {
                supportedSize[i * 2] = it.width
                supportedSize[i * 2 + 1] = it.height
                i++
            }
            info.supportedSize = supportedSize
        } catch (e: AssertionError) {
            Logger.d("Camera2", e.message)
            setDefaultParams(info)
        } catch (e: IllegalArgumentException) {
            Logger.d("Camera2", e.message)
            setDefaultParams(info)
        } catch (e: CameraAccessException) {
            Logger.d("Camera2", e.message)
            setDefaultParams(info)
        } catch (e: IndexOutOfBoundsException) {
            Logger.d("Camera2", e.message)
            setDefaultParams(info)
        }
        // Swap the camera2 lens facing values (front = 0, back = 1) to the opposite convention
        info.facing = when (info.facing) {
            // This runs after the catch blocks, so the default facing of 0 becomes 1; the result
            // matches the older Camera.CameraInfo values used by CameraDeprecated.
            0 -> 1
            1 -> 0
            else -> info.facing
        }
        // These formats are fixed rather than queried, and are set even when the lookup failed.
        val supportedFormat = IntArray(2)
        supportedFormat[0] = ImageFormat.YV12
        supportedFormat[1] = ImageFormat.NV21
        info.supportedFormat = supportedFormat
        return info
    }
}
