/*
 * Declares the persisted SDK values: access block, start success, internal time, a database key
 * and a project id, plus migration of older preferences.
 */
package com.sollavia.sdk.core.cache

import android.content.Context

interface PreferenceService {

    fun isBlockAccess(): Boolean

    fun resetInternalTime()

    fun isSuccessfullyStarted(): Boolean

    fun getDatabaseSecureKey(): String

    fun setSuccessfullyStarted(successfullyStarted: Boolean)

    fun getEvoloSmartProjectId(): Long?

    fun getInternalTime(): Long

    fun setBlockAccess(blockAccess: Boolean)

    fun setEvoloSmartProjectId(projectId: Long)

    fun migrateLegacyPreferences(context: Context)

    fun setInternalTime(time: Long)
}
