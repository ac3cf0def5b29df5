/*
 * Builds one shared Moshi instance on first use. It sets up a JSON:API resource adapter factory
 * that knows the Panel, CallLog and Unknown resource types, and passes that factory, a call
 * display status log adapter and a date adapter to the Moshi builder.
 */
package com.elnorel.elnorel.legacy.recent.calls.utils

import com.elnorel.elnorel.api.CallDisplayStatusLogJsonAdapter
import com.elnorel.elnorel.api.DateJsonAdapter
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.network.rest.Unknown
import com.elnorel.elnorel.legacy.recent.calls.data.CallLog
import com.squareup.moshi.Moshi
import moe.banana.jsonapi2.ResourceAdapterFactory

object Utils {

    /**
     * Kotlin's default lazy is synchronized, so threads that read moshi at the same moment for the
     * first time still get one shared instance.
     */
    private val moshiLazy = lazy {
        val jsonAdapterFactory = ResourceAdapterFactory.builder()
            .add(Panel::class.java)
            .add(CallLog::class.java)
            .add(Unknown::class.java)
            .build()

        Moshi.Builder().apply {
            a(jsonAdapterFactory)
            b(CallDisplayStatusLogJsonAdapter())
            b(DateJsonAdapter())
        }.build()
    }

    /**
     * Every read returns the same cached instance; the builder block runs only on the first read.
     */
    val moshi: Moshi
        get() = moshiLazy.value

}
