/*
 * Stores lists of BmxCall as JSON strings in the app's default SharedPreferences, with one entry
 * per CallHistoryFilter under the key "call_history_" plus the filter's value. load reads and
 * parses an entry, save writes or removes one, and clear removes one. All three build the same
 * key, so a change to its format must be made in every method or stored entries stop being found.
 * Serialization in both directions goes through one Moshi adapter built from listType.
 */
package app.calls.history

import android.preference.PreferenceManager
import app.calls.CallLogMoshiProvider
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.feature.legacy.recent.calls.data.CallHistoryFilter
import com.elnorel.elnorel.model.domain.BmxCall
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import java.io.IOException
import java.lang.reflect.ParameterizedType
import logging3.AppLogger

class CallHistoryCache {
    /**
     * A parameterized type is needed because the element type of a generic list is erased at
     * runtime; load and save share it, so what is written has the shape that is read back.
     */
    private val listType: ParameterizedType = Types.newParameterizedType(MutableList::class.java, BmxCall::class.java)

    fun load(callHistoryFilter: CallHistoryFilter): MutableList<BmxCall>? {
        val cachedValue = PreferenceManager
            .getDefaultSharedPreferences(ElnoRelApplication.getInstance())
            .getString("call_history_${callHistoryFilter.value}", null)

        // A missing entry and a blank string both give null rather than an empty list; save never
        // stores an empty list and removes the entry instead.
        if (cachedValue.isNullOrBlank()) {
            AppLogger.getInstance().logInfo("call_history/local/get: ", "Cache is empty, filter: $callHistoryFilter")
            return null
        }

        // fromJson can itself return null, for example when the stored text is the JSON literal
        // null, and that null is returned unchanged.
        return try {
            CallLogMoshiProvider.moshi.adapter<MutableList<BmxCall>>(listType)
                .fromJson(cachedValue)
                .also {
                    AppLogger.getInstance().logInfo("call_history/local/get: ", "parsed cache, filter: $callHistoryFilter")
                }
        } catch (error: JsonDataException) {
            AppLogger.getInstance().logErrorMessage(
                "call_history/local/get: ",
                "Cannot parse cache:$cachedValue Exception:" + error.stackTraceToString()
            )
            null
        } catch (error: IOException) {
            AppLogger.getInstance().logErrorMessage(
                "call_history/local/get: ",
                "Cannot parse cache, filter: $callHistoryFilter"
            )
            null
        }
    }

    fun save(calls: MutableList<BmxCall>, callHistoryFilter: CallHistoryFilter) {
        // All changes go through this one editor and only reach the preferences when apply runs at
        // the end.
        val preferenceManager = PreferenceManager
            .getDefaultSharedPreferences(ElnoRelApplication.getInstance())
            .edit()

        val cacheKey = "call_history_${callHistoryFilter.value}"
        // A non-empty list is serialized and stored, and an empty list removes the key, so load
        // later returns null for that filter.
        when {
            // Only AssertionError and ArrayIndexOutOfBoundsException are logged and swallowed; the
            // editor then holds no change and the old entry stays. Any other failure is rethrown
            // before apply is reached, so nothing is written.
            calls.isNotEmpty() -> runCatching {
                preferenceManager.putString(
                    cacheKey,
                    CallLogMoshiProvider.moshi.adapter<MutableList<BmxCall>>(listType)
                        .toJson(calls)
                )
            }.onFailure { error ->
                when (error) {
                    is AssertionError -> AppLogger.getInstance().logErrorMessage(
                        "call_history/local/update",
                        "Cannot update cache, filter: $callHistoryFilter ${error}.message"
                    )

                    is ArrayIndexOutOfBoundsException -> AppLogger.getInstance().logErrorMessage(
                        "call_history/local/update",
                        "Cannot update cache, filter: $callHistoryFilter ${error}.message"
                    )

                    else -> throw error
                }
            }.onSuccess {
                AppLogger.getInstance().logInfo(
                    "call_history/local/update", "finished, filter: $callHistoryFilter"
                )
            }

            else -> preferenceManager.remove(cacheKey)
        }
        // apply stores the edit in memory at once and writes it to disk in the background.
        preferenceManager.apply()
    }

    /**
     * With no argument, only the RECEIVED entry is removed; entries for other filters stay.
     */
    internal fun clear(callHistoryFilter: CallHistoryFilter = CallHistoryFilter.RECEIVED) {
        PreferenceManager.getDefaultSharedPreferences(
            ElnoRelApplication.getInstance()
        ).edit().run {
            remove("call_history_${callHistoryFilter.value}")
            apply()
        }
        AppLogger.getInstance().logInfo("call_history/local/clean", "Cleaned cached list, filter: $callHistoryFilter")
    }

    companion object
}
