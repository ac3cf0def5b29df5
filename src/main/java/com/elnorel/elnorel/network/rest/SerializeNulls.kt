package com.elnorel.elnorel.network.rest

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Moshi won't serialize null values by default.
 * Classes carrying this annotation get an adapter that does.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializeNulls {
    companion object {
        /**
         * Returns null for types without the annotation so Moshi moves on to the next factory.
         * Only the raw class is checked, so a List of an annotated class is not matched.
         */
        val factory: JsonAdapter.Factory = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi) =
                Types.getRawType(type)
                    .takeIf { it.isAnnotationPresent(SerializeNulls::class.java) }
                    ?.let { moshi.nextAdapter<Any>(this, type, annotations).serializeNulls() }
        }
    }
}
