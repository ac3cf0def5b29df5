/*
 * Moshi adapter factory that writes JSON null for the null properties of classes annotated with
 * SerializeNulls, once the factory is added to a Moshi builder.
 */
package com.elnorel.elnorel.api.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.reflect.Type

@Retention(RetentionPolicy.RUNTIME)
annotation class SerializeNulls {
    companion object {
        val factory: JsonAdapter.Factory = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation?>,
                                moshi: Moshi): JsonAdapter<*>? {
                val rawType = Types.getRawType(type)
                // Returning null lets Moshi try the next factory. Annotated types reuse the next
                // adapter with serializeNulls turned on, which works only because the annotation
                // has runtime retention.
                return if (!rawType.isAnnotationPresent(SerializeNulls::class.java)) {
                    null
                } else moshi.nextAdapter<Any>(this, type, annotations).serializeNulls()
            }
        }
    }
}
