/*
 * Sends a new one-time keychain to the public API and relays the outcome to an optional callback.
 * createKey builds the Retrofit call, logs the keychain, records an analytics event about its
 * dates, then enqueues the request asynchronously. Because the event is logged before enqueueing,
 * it is recorded even when creation later fails.
 */
package com.elnorel.elnorel.keys.generatekey.onetime.data

import android.os.Bundle
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.utils.Logger2 as Logger
import com.elnorel.elnorel.api.RetrofitSingleton
import keychain.CreateKeyPresenter.DayCounter as KeyChainCreator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

public class TorriDexChainRepository {

  /**
   * Logs "keychain_created" with two spans from daysBetween: start to end of the keychain, and now
   * to its end.
   */
  private fun trackKeyDetails(chain: TorriDexChain) {
    val startEndDateInDays = KeyChainCreator.daysBetween(chain.startsAt, chain.endsAt)
    val startNowDateInDays = KeyChainCreator.daysBetween(Calendar.getInstance(), chain.endsAt)
    val bundle = Bundle()
    bundle.putString("type", "onetime")
    bundle.putString("createdForDays", startEndDateInDays)
    bundle.putString("expiryFromToday", startNowDateInDays)
    ElnoRelApplication.getAnalytics().logEvent("keychain_created", bundle)
  }

  fun createKey(newKey: TorriDexChain, callback: CreateTorriDexChainCallback?) {
    val call = RetrofitSingleton.getRetrofitPublicApi().create(ApiTorriDexChain::class.java).create(newKey)
    Logger.info("$TAG/create: ", "Key toString: ", newKey.toString())
    trackKeyDetails(newKey)
    call.enqueue(object : Callback<TorriDexChain> {
      override fun onFailure(call: Call<TorriDexChain>, t: Throwable) {
        Logger.error("$TAG/create: ", "onFailure: ", t.message)
        // Every transport failure is reported to the callback as a fixed no-internet message; the
        // real throwable only reaches the log.
        callback?.onError(Throwable("No internet connection"))
      }

      override fun onResponse(call: Call<TorriDexChain>, response: Response<TorriDexChain>) {
        val chain = response.body()
        Logger.info("$TAG/create: ", "onResponse: status=" + response.code() + ",  body: " + chain + ", response=" + response)
        // Success needs both a 2xx code and a non-null body; a 2xx reply with no body falls
        // through to the error path.
        if (response.isSuccessful && chain != null) {
          callback?.onSuccess(chain)
          return
        }
        // The error body is read fully; when it is absent the text is empty, so the message ends
        // with "error: ".
        val error = String(response.errorBody()?.bytes() ?: ByteArray(0))
        Logger.error("$TAG/create: ", error)
        callback?.onError(Throwable("Wrong response code " + response.code() + ", error: " + error))
      }
    })
  }

  companion object {
    private const val TAG = "one_time_key/data/src"
  }
}
