/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result or throws
 * either its exception or a CancellationException. A task that has already finished is checked at
 * once without suspending; otherwise a completion listener resumes the coroutine.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = awaitInternal(null)

private suspend fun <T> Task<T>.awaitInternal(cancellationSource: CancellationTokenSource?): T {

    if (isComplete) {
        exception?.let { throw it }
        if (isCanceled) {
            throw CancellationException("Task $this was cancelled normally.")
        }
        return result
    }

    return suspendCancellableCoroutine { cont ->

        // Runs the listener directly on the thread that completes the task.
        addOnCompleteListener(Executor { it.run() }, OnCompleteListener { task ->

            task.exception?.let {
                cont.resumeWithException(it)
                return@OnCompleteListener
            }

            if (task.isCanceled) {
                // Cancelling the continuation makes the awaiting caller get a
                // CancellationException.
                cont.cancel()
            } else {
                cont.resume(task.result)
            }
        })

        // await passes null here, so cancelling the coroutine leaves the task itself running.
        if (cancellationSource != null) {
            cont.invokeOnCancellation { cancellationSource.cancel() }
        }
    }
}
