/*
 * Device record with an active flag, optional creation time text and an optional virtual fob id.
 */
package app.bmx

data class GoogleDeviceInfo(
        val id: String,
        val active: Boolean,
        val createdAt: String?,
        val virtualFobId: String?
)
