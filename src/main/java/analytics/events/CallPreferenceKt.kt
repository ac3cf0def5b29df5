/*
 * Maps a call preference to a key string; video and notification share one key, and any other
 * value maps to unknown.
 */
package analytics.events

import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum

fun TenantCallPreferenceEnum.toPreferenceKey(): String =
    when (this) {
        TenantCallPreferenceEnum.PHONE_CALL -> "phone_call"
        TenantCallPreferenceEnum.VIDEO_CALL,
        TenantCallPreferenceEnum.NOTIFICATION -> "mobile_app"
        else -> "unknown"
    }
