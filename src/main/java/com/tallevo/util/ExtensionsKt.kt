/*
 * Standalone extension helpers with no shared state: iteration, emptiness and null checks,
 * pass-through logging of Result values, ISO-8601 parsing into Joda DateTime, and seeding
 * enum-keyed maps. The JvmName functions give Java callers plain static entry points over the
 * extensions.
 */
package com.tallevo.util

import com.tallevo.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat

fun <K, V> Map<K, V>.forEachCompat(
    predicate: (K, V) -> Unit,
) {
    forEach {
        predicate(
            it.key,
            it.value,
        )
    }
}

fun <T> List<T>.forEachCompat(
    predicate: (T) -> Unit,
) {
    this.forEach {
        predicate(it)
    }
}

suspend fun <T> Flow<T>.awaitValue(value: T) {
    // Suspends until an equal element is emitted, then stops collecting; if the flow completes
    // first, first throws NoSuchElementException.
    first { emittedValue -> emittedValue == value }
}

fun <K, V> Map<K, List<V>>.deepIsEmpty(): Boolean {
    // An empty map counts as deep-empty; e.g. {a=[], b=[]} is empty, {a=[], b=[1]} is not.
    return entries.all { (key, list) -> list.isEmpty() }
}

fun <K, V> Map<K, List<V>>.deepIsNotEmpty(): Boolean {
    return entries.any { (key, list) -> list.isNotEmpty() }
}

fun <T : Any> T.isAllNulls(): Boolean {
    require(this::class.isData) {
        "This function is only for data classes."
    }

    @Suppress("UNCHECKED_CAST")
    return with(this::class.memberProperties as Collection<KProperty1<T, *>>) {
        all { property ->
            property.get(this@isAllNulls) == null
        }
    }
}

fun <T : CharSequence?> T.isNotNullOrBlank(): Boolean = !isNullOrBlank()

fun <T> Result<T>.log(
    tag: String,
    operationName: String? = null,
): Result<T> {
    // Without an operation name nothing is logged; the same result is returned either way.
    if (operationName != null) {
        when {
            isFailure -> Log.w(tag, "$operationName failure", exceptionOrNull())
            else -> Log.i(tag, "$operationName success")
        }
    }
    return this
}

/**
 * The same as [Result.log], called with the result as its first argument.
 */
@JvmName("logResult")
fun <T> log(result: Result<T>, tag: String, operationName: String? = null): Result<T> =
    result.log(tag, operationName)

fun Throwable?.orDefault(message: String): Throwable {
    return this ?: RuntimeException(message)
}

fun CharSequence.parseAsJodaTime(): DateTime {
    // Text without an offset is read in the JVM default zone; the UTC variant reads it, and
    // reports the result, in UTC.
    return ISODateTimeFormat.dateTimeParser().parseDateTime(toString())
}

fun CharSequence.parseAsJodaTimeUTC(): DateTime {
    return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(toString())
}

@JvmName("parseTextAsJodaTimeUTC")
fun parseAsJodaTimeUTC(text: CharSequence): DateTime = text.parseAsJodaTimeUTC()

// Adds an empty list for every enum constant that has no entry yet.
inline fun <reified E : Enum<E>, V> MutableMap<E, MutableList<V>>.prepare(
    initialSize: Int = 0,
): Map<E, List<V>> {
    require(initialSize >= 0) {
        "Initial size ($initialSize) must be a number greater than or equal to 0"
    }

    return apply {
        // putIfAbsent leaves existing lists untouched, so repeat calls keep earlier entries.
        enumValues<E>().forEach { keyName ->
            putIfAbsent(keyName, ArrayList(initialSize))
        }
    }
}

/**
 * Goes through Long, so fractions are truncated and negatives wrap, e.g. -1 becomes
 * ULong.MAX_VALUE.
 */
fun Number.toULongValue(): ULong = this.toLong().toULong()
