/*
 * Acts as the coroutine exception handler for the amenities list fetch. It writes each uncaught
 * exception's full stack trace to the local log, then sends it to Crashlytics as a breadcrumb
 * message and as a recorded non-fatal exception.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities

import com.elnorel.elnorel.utils.Logger2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class AmenitiesExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger2.error("AmenitiesList/HTTP:", exception.stackTraceToString())
        FirebaseCrashlytics.getInstance().log("amenities_list_on_response " + exception.message)
        FirebaseCrashlytics.getInstance().recordException(exception)
    }
}
