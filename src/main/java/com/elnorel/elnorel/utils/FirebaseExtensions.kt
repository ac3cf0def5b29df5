/*
 * Logs Firebase Analytics screen views and events, and reports exceptions to Crashlytics. Screen
 * views from activities, fragments and composables all end in one SCREEN_VIEW event that carries
 * the screen name and the caller's simple class name. The action and file-name variants add one
 * extra key to that same event. Every analytics call goes through firebaseAnalytics(), so the
 * default Firebase app must exist first.
 */
package com.elnorel.elnorel.utils

import android.app.Activity
import android.os.Bundle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import extensions.findActivity

@Composable
fun sendFirebaseEventEffect(screenName: String) {
    // If the context leads to no activity, the effect below logs nothing.
    val activity = LocalContext.current.findActivity()

    // Keyed on Unit, the effect runs once each time this call enters the composition, and a
    // changed screenName alone does not log again.
    LaunchedEffect(Unit) {
        if (activity != null) {
            activity.logActivityScreen(screenName)
        }
    }
}

fun logException(tag: String, error: Throwable) {
    val crashlytics = FirebaseCrashlytics.getInstance()
    crashlytics.apply {
        // Breadcrumb sent with the report; an error with no message shows as the tag followed by
        // null.
        log(tag + " " + error.message)
        recordException(error)
    }
}

fun logEvent(event: String, bundle: Bundle? = null) {
    firebaseAnalytics().logEvent(event, bundle)
}

fun logScreenAction(screenName: String, screenClass: String, action: String) {
    // Seeds a bundle with the extra key, and logScreenViewWithBundle then adds the screen name and
    // class to it.
    logScreenViewWithBundle(screenName, screenClass, Bundle().apply {
        putString("action", action)
    })
}

fun logScreenFileName(screenName: String, screenClass: String, fileName: String) {
    logScreenViewWithBundle(screenName, screenClass, Bundle().apply {
        putString("file_name", fileName)
    })
}

fun Activity.logActivityScreen(screenName: String) {
    val screenClassName: String = this.javaClass.simpleName
    logScreenView(screenName, screenClassName)
}

fun Fragment.logFragmentScreen(screenName: String) {
    val screenClassName: String = this.javaClass.simpleName
    logScreenView(screenName, screenClassName)
}

fun logScreenView(screenName: String, screenClass: String) {
    val params = Bundle().apply {
        putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
    }
    firebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
}

fun logScreenViewWithBundle(screenName: String, screenClass: String, params: Bundle) {
    // Writes into the caller's bundle, so that bundle is changed after the call and any screen
    // name or class already in it is replaced.
    params.apply {
        putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
    }
    firebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params)
}

/** The app's analytics: that of the default Firebase app, which starts with the process. */
private fun firebaseAnalytics(): FirebaseAnalytics =
    FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)

@Composable
fun FirebaseEvent(screenName: String) = sendFirebaseEventEffect(screenName)

/** Logs the fragment's screen under [screenName]. */
@JvmName("trackFragmentScreenView")
fun Fragment.trackScreenView(screenName: String) = logFragmentScreen(screenName)

/**
 * Has the same JVM signature as the extension above, which is why that one needs its own JvmName.
 */
fun trackScreenView(fragment: Fragment, screenName: String) = fragment.logFragmentScreen(screenName)

/** Logs an analytics event named by this text. */
fun String.logFirebaseEvent() = logEvent(this)
