/*
 * Header-name string constants shared by the request interceptors; VersionRequestInterceptor sets
 * APP_VERSION_NAME, ANDROID_VERSION_NAME and ANDROID_MODEL_NAME with the device's values.
 */
package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.interceptors

object HttpHeaders {
    const val FIRMWARE_VERSION_NAME = "x-fw-ver"
    const val FIRMWARE_UPDATE_TYPE = "x-fw-upd-type"

    const val APP_VERSION_NAME = "x-sdk-and-ver"
    const val APP_UPDATE_TYPE = "x-app-upd-type"
    const val ANDROID_VERSION_NAME = "x-and-ver"
    const val ANDROID_MODEL_NAME = "x-and-name"
    const val DEVICE_TYPE_NAME = "x-dev-typ"
    const val HARDWARE_VARIANT = "x-hw-var"
}
