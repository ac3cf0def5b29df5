/*
 * Common contract for listing cameras; getInfo may return null for an unavailable camera.
 */
package org.pjsip

interface CameraSupport {
    fun getCount(): Int
    fun getInfo(index: Int): PjCameraInfo?
}
