package app.aura;

import u3.GeneralError;

import kotlin.Result;
import kotlin.ResultKt;

public abstract class ResultCalls {
  // Wraps the error built by the factory into a failed Result.
  public static Object callAsResult(GeneralError.GeneralErrorFactory generalErrorFactory, String message, String stackTrace, int mask, Object marker) {
    // The mask and marker are passed unchanged to createWithDefaults.
    return Result.b(ResultKt.createFailure(GeneralError.GeneralErrorFactory.createWithDefaults(generalErrorFactory, message, stackTrace, mask, marker)));
  }
}
