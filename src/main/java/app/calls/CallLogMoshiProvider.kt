package app.calls

import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallLog
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.network.rest.CallDisplayStatusLogJsonAdapter
import com.elnorel.elnorel.network.rest.DateJsonAdapter
import com.elnorel.elnorel.network.rest.Unknown
import com.squareup.moshi.Moshi
import moe.banana.jsonapi2.ResourceAdapterFactory

/**
 * Provides a moshi instance for [CallLog].
 */
public object CallLogMoshiProvider {
    /**
     * Instance of [Moshi] configured to deserialize [CallLog].
     */
    public val moshi: Moshi by lazy { createMoshi() }

    /**
     * Runs once, on the first read of moshi, through the lazy delegate.
     */
    private fun createMoshi(): Moshi {
        // Only the resource classes listed here get JSON:API adapters from this factory.
        val jsonFactory = ResourceAdapterFactory.builder()
            .add(Panel::class.java)
            .add(CallLog::class.java)
            .add(Unknown::class.java)
            .build()

        // Moshi tries adapters in the order they are added, so the resource factory claims types
        // before the status and date adapters.
        return Moshi.Builder()
            .add(jsonFactory)
            .add(CallDisplayStatusLogJsonAdapter())
            .add(DateJsonAdapter())
            // The plain Kotlin models (e.g. a panel's time restrictions), under their fields' wire names.
            .addLast(com.elnorel.elnorel.network.rest.FieldNameJsonAdapterFactory)
            .build()
    }
}
