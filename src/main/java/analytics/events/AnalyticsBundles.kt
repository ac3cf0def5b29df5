/*
 * Turns an analytics parameter map into an Android Bundle, keyed by each ParamId's firebaseValue;
 * AnalyticsBundles offers the same conversion as a static call.
 */
package analytics.events

import android.os.Bundle
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.domain.analytics.ValueId

fun Map<ParamId, Any?>.toFirebaseBundle(): Bundle = Bundle().apply {
    for ((paramId, value) in this@toFirebaseBundle) {
        val key = paramId.firebaseValue
        // Primitive values keep their Bundle type, the two ValueId types are stored by their
        // firebaseValue, and anything else by toString().
        when (value) {
            // Null values are skipped, so their key is left out of the Bundle.
            null -> {}
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is ValueId.SmartLockOpenDoorMethod -> putString(key, value.firebaseValue)
            is ValueId.SmartLockOpenDoorDeviceType -> putString(key, value.firebaseValue)
            else -> putString(key, value.toString())
        }
    }
}

/** [toFirebaseBundle] as a static call, for the callers that name AnalyticsBundles. */
object AnalyticsBundles {
    @JvmStatic fun toFirebaseBundle(params: Map<ParamId, Any?>): Bundle = params.toFirebaseBundle()
}
