package app.aura

import u3.GeneralError

object ResultCalls {
  // Wraps the error built by the factory into a failed Result.
  fun <T> callAsResult(generalErrorFactory: GeneralError.FACTORY, message: String): Result<T> =
    genFailedResult(GeneralError.NOT_INITIALIZED, message)
}
