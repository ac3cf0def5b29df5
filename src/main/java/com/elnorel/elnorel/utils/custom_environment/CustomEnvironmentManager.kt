/*
 * Stores one selected ReviewApp as JSON text under a single key in a private SharedPreferences
 * file and reads it back. Both public methods go through getPreferences and one lazily built Moshi
 * instance with Kotlin reflection support, so a save is seen by later reads of the same file.
 */
package com.elnorel.elnorel.utils.custom_environment

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import logging.Logger
import app.review.ReviewApp

object CustomEnvironmentManager {
    private const val PREF_NAME = "custom_environment_prefs"
    private const val PREF_SELECTED_REVIEW_APP = "selected_review_app_key"

    private val moshi: Moshi by lazy {
        Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    }

    fun getSelectedReviewApp(context: Context): ReviewApp? {
        // No stored value gives null; a value Moshi can't decode is logged and also gives null
        // instead of throwing.
        return getPreferences(context)
            .getString(PREF_SELECTED_REVIEW_APP, null)?.let { value ->
                try {
                    moshi.adapter(ReviewApp::class.java).fromJson(value)
                } catch (e: Exception) {
                    Logger.error("CustomEnvironmentManager", "Can't parse review app json to object")
                    null
                }
            }
    }

    fun saveSelectedReviewApp(reviewApp: ReviewApp, context: Context) {
        val serializedApi: String? =
            moshi.adapter(ReviewApp::class.java).toJson(reviewApp)
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPreferences(context).edit().putString(PREF_SELECTED_REVIEW_APP, serializedApi).apply()
    }

    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
}
