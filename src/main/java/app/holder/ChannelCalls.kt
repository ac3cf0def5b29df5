package app.holder

import app.aura.genFailedResult
import u3.GeneralError

/** What a lock's controller answers when its channel is missing or can't run [operation]. */
fun <T> noChannel(operation: String): Result<T> =
    genFailedResult(GeneralError.NOT_INITIALIZED, "$operation Not Initialize Exception")

/** A channel's answer as the Unite lock's roles give it: a value, never null. */
fun Result<Any?>.orUnit(): Result<Any> = map { it ?: Unit }
