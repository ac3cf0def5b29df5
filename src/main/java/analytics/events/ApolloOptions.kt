/*
 * Adapts values for Apollo queries: the fetch policy and optional string arguments.
 */
package analytics.events

import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy

fun FetchPolicy.resolveFetchPolicy(networkAllowed: Boolean): FetchPolicy =
    if (networkAllowed) this else FetchPolicy.CacheOnly

/**
 * Trims first, so null or blank input becomes Optional.Absent, and " ab " becomes present("ab").
 */
fun String?.toOptionalString(): Optional<String> =
    this?.trim().orEmpty().takeIf(CharSequence::isNotEmpty)?.let(Optional.Companion::present)
        ?: Optional.Absent
