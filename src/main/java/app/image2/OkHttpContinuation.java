/*
 * Bridges an OkHttp call to a suspended coroutine. As an HttpCallback it resumes the continuation
 * with the response, or with a failure wrapping the IOException. As a Function1 it cancels the
 * call when invoked with a cancellation cause.
 */
package app.image2;

import analytics.pairs.UnitHolder;

import coroutines.Resumable;

import java.io.IOException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

import network.HttpCallback;

import okhttp3.Call;
import okhttp3.Response;

final class OkHttpContinuation implements HttpCallback, Function1 {
  private final Call call;
  private final CancellableContinuation continuation;

  public OkHttpContinuation(Call call, CancellableContinuation continuation) {
    this.call = call;
    this.continuation = continuation;
  }

  public void cancelCall(Throwable cause) {
    // Exceptions from cancel are swallowed so the cancellation handler itself never throws.
    try {
      this.call.cancel();
    } catch (Throwable ignored) {
    }

  }

  @Override
  public Object invoke(Object cause) {
    this.cancelCall((Throwable)cause);
    return UnitHolder.INSTANCE;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    // Failures of a call that was cancelled are not passed to the continuation.
    if (!call.isCanceled()) {
      Resumable target = this.continuation;
      Result.Companion companion = Result.Companion;
      target.resumeWith(Result.b(ResultKt.createFailure(e)));
    }

  }

  @Override
  public void onResponse(Call call, Response response) {
    this.continuation.resumeWith(Result.b(response));
  }
}
