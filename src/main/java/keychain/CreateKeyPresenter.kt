/*
 * Creates a key chain on the server, then attaches visitors to it and opens its details screen.
 * generateKey picks the endpoint from the chain's kind and shows a non-cancelable progress dialog.
 * On a successful reply carrying a body, it caches the returned chain, logs a KEYCHAIN_CREATED
 * event with day counts from DayCounter, and calls addVisitors with the server-assigned id.
 * addVisitors therefore runs only after the chain exists. Both requests are asynchronous Retrofit
 * calls, and their results reach the screen only through the callbacks.
 */
package keychain

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import app.cache2.CacheManager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.BaseActivity
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.ErrorReportingRepository
import com.elnorel.elnorel.api.services.IVirtualKeyApi
import com.elnorel.elnorel.feature.legacy.feedback.BugCounter
import com.elnorel.elnorel.feature.legacy.keys.KeyChainDetailsActivity
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ParamId
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.Key.Visitor
import com.elnorel.elnorel.model.dto.KeyChain
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import app.di2.ServiceLocator
import app.support.Logger2
import app.support.ResponseUtils
import analytics.events.ErrorUtils
import analytics.events.toFirebaseBundle
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Creates key chains through IVirtualKeyApi, records a KEYCHAIN_CREATED analytics event, then
 * attaches the visitors to the new chain.
 */
class CreateKeyPresenter(private val analytics: AnalyticsRepository) {

    /**
     * Builds the event's three parameters from the chain's kind. For every kind other than the
     * three known ones, all three values are empty strings.
     */
    private fun trackKeyCreated(keyChain: KeyChain) {
        val type: String
        val start: String
        // Each branch assigns type and start and ends with the value that becomes end. For
        // example, a custom chain from 1 to 11 March, created on 4 March, gives created-for 10 and
        // expiry-from-today 7, if all times are the same hour.
        val end = when (keyChain.kind) {
            "custom" -> {
                type = "custom"
                start = DayCounter.daysBetween(keyChain.startsAt, keyChain.endsAt)
                DayCounter.daysBetween(Calendar.getInstance(), keyChain.endsAt)
            }
            "onetime" -> {
                type = "onetime"
                start = DayCounter.daysBetween(keyChain.startsAt, keyChain.endsAt)
                DayCounter.daysBetween(Calendar.getInstance(), keyChain.endsAt)
            }
            "recurring" -> {
                type = "recurring"
                // Recurring chains keep their range in startsDate/endsDate instead of
                // startsAt/endsAt.
                start = DayCounter.daysBetween(keyChain.startsDate, keyChain.endsDate)
                DayCounter.daysBetween(Calendar.getInstance(), keyChain.endsDate)
            }
            else -> {
                keyChain.type
                type = ""
                start = ""
                ""
            }
        }

        analytics.logEventToPlatforms(
            EventId.KEYCHAIN_CREATED,
            mapOf(
                ParamId.TYPE to type,
                ParamId.CREATED_FOR_DAYS to start,
                ParamId.EXPIRY_FROM_TODAY to end
            ).toFirebaseBundle()
        )
    }

    companion object DayCounter {

        /**
         * Returns whole days as a string, or "" if either date is null. Integer division truncates
         * toward zero. A 3.5-day span gives "3", and an end 1.5 days in the past gives "-1".
         */
        fun daysBetween(start: Calendar?, end: Calendar?): String {
            if (start == null || end == null) {
                return ""
            }
            val endTimeInMillis = end.timeInMillis
            val startTimeInMillis = start.timeInMillis
            // constant is count of milliseconds per day
            return ((endTimeInMillis - startTimeInMillis) / 86400000L).toString()
        }
    }

    /**
     * Posts a Key that carries only the visitor list to the given chain. On success, the
     * activity's result is set to RESULT_OK and the details screen is opened for that chain with
     * request code 43. An unsuccessful HTTP status only closes the progress dialog, while a
     * network failure is also reported.
     */
    fun addVisitors(keyChainId: String, visitors: List<Visitor>, activity: BaseActivity) {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(activity.getString(R.string.adding_visitors) + "...")
        dialog.setCancelable(false)
        dialog.show()

        // Retrofit on Android delivers both callbacks on the main thread, so touching the dialog
        // and the activity there is allowed.
        val api = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
        val call = api.createKey(keyChainId, Key(visitors = visitors))
        call.enqueue(object : Callback<Key> {
            override fun onResponse(call: Call<Key>, response: Response<Key>) {
                if (!response.isSuccessful) {
                    dialog.dismiss()
                    return
                }

                dialog.dismiss()
                activity.setResult(Activity.RESULT_OK)
                val i = Intent(activity, KeyChainDetailsActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                i.putExtra("key_chain", keyChainId)
                activity.startActivityForResult(i, 43)
            }

            override fun onFailure(call: Call<Key>, t: Throwable) {
                ErrorUtils.reportError(t,"Failed to create visitor key")
                dialog.dismiss()
            }
        })
    }

    /**
     * The chain's kind must be "custom", "recurring" or "onetime". For any other kind an error is
     * logged and no request is sent.
     */
    fun generateKey(newKey: KeyChain, visitors: List<Visitor>, activity: BaseActivity) { //API call to create a key
        val TAG = "CreateKeyPresenter"
        //progress dialog
        val dialog = ProgressDialog(activity)
        dialog.setMessage(activity.getString(R.string.generating_pass) + "...")
        dialog.setCancelable(false)
        dialog.show()
        val api = RetrofitSingleton.getRetrofitPublicApi().create(IVirtualKeyApi::class.java)
        var call: Call<KeyChain>? = null
        if (newKey.kind == "custom") {
            call = api.createCustomChain(newKey)
        } else if (newKey.kind == "recurring") {
            call = api.createRecurringChain(newKey)
        } else if (newKey.kind == "onetime") {
            call = api.createOneTimeChain(newKey)
        } else {
            Logger2.error(TAG + "/generate_key: ", "Wrong Key Type: ", newKey.kind)
        }
        Logger2.info(TAG + "/generate_key: ", "Key toString: ", newKey.toString())
        if (call != null) {
            call.enqueue(object : Callback<KeyChain> {
                override fun onResponse(call: Call<KeyChain>, response: Response<KeyChain>) {
                    // Dismissal is skipped while the activity is finishing, because its window may
                    // already be gone.
                    if (!activity.isFinishing) dialog.dismiss()
                    Logger2.info(TAG + "/generate_key: ", "onResponse: status=", response.code(), " body: " + response.body())
                    // A non-2xx reply is logged, counted as an HTTP bug, and reported. No visitors
                    // are added.
                    if (!response.isSuccessful) {
                        val errorBody = ResponseUtils.getErrorBodyString(response)
                        Logger2.error(TAG + "/generate_key: ", errorBody)
                        BugCounter.countError(activity, "Cannot create a key, response code is " + response.code(), BugCounter.CounterType.HTTP)
                        Logger2.error(TAG + "/generate_key: ", "Bad response", errorBody)
                        ServiceLocator.resolveWithScope(ErrorReportingRepository::class.java).log("Error: Failed to generate key")
                        ErrorUtils.reportError(Exception(errorBody),TAG)
                        return
                    }
                    //get key data
                    val keyChain = response.body()
                    // The chain has to be cached and tracked before addVisitors needs its id. A
                    // successful reply with no body just closes the screen.
                    if (keyChain != null) {
                        CacheManager.addKeyChain(keyChain)
                        trackKeyCreated(keyChain)
                        addVisitors(keyChain.id, visitors, activity)
                    } else {
                        activity.finish()
                    }
                }

                override fun onFailure(call: Call<KeyChain>, t: Throwable) {
                    Logger2.error(TAG + "/generate_key: ", "onFailure: ", t.message)
                    BugCounter.countError(activity, "Cannot create a key, no Internet", BugCounter.CounterType.HTTP)
                    ErrorUtils.reportError(t,"Failed to generate key")
                    if (!activity.isFinishing) dialog.dismiss()
                }
            })
        }
    }
}
