/*
 * Asks the sign-up API whether an email or phone already has an account and reports a status
 * string through a BaseUseCase.Callback2. checkAccountStatus picks the API host for the account
 * type, builds a service and enqueues the call. Retrofit's callback passes the response to
 * handleResponse, which maps it to a status, while transport failures go to onError.
 */
package app.data.signup

import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.SignUpApi
import com.elnorel.elnorel.feature.legacy.auth.signup.data.SignUpData
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.network.rest.DomainManager
import java.net.HttpURLConnection
import logging3.AppLogger
import unitselection.BaseUseCase
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterApiDataSource(
    private val apiClientProvider: ApiServiceFactory
) {

    fun checkAccountStatus(
        emailOrPhone: String,
        accountType: AccountType,
        callBack: BaseUseCase.Callback2
    ) {
        val params = mapOf("email_or_phone" to emailOrPhone)
        val host = DomainManager.getAPIDomain(ElnoRelApplication.getInstance(), accountType)
        // A new client and service are built for every check.
        val call = apiClientProvider
            .createService(host, SignUpApi::class.java)
            .checkLoginStatus(params)
        call.enqueue(
            object : Callback<SignUpData> {
                override fun onResponse(call: Call<SignUpData>, response: Response<SignUpData>) {
                    handleResponse(response, callBack)
                }

                override fun onFailure(call: Call<SignUpData>, t: Throwable) {
                    AppLogger.coreLogger.logErrorMessage(
                        TAG, "Failure during sign-up: ${t.message}")
                    callBack.onError(t)
                }
            }
        )
    }

    private fun handleResponse(response: Response<SignUpData>, callback: BaseUseCase.Callback2) {
        // Any other unsuccessful code, such as 403, is logged and reported as success with an
        // empty status, not as an error.
        if (!response.isSuccessful && response.code() != HttpURLConnection.HTTP_NOT_FOUND && response.code() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            AppLogger.coreLogger.logErrorMessage(
                TAG, "Unexpected error code: ${response.code()}"
            )
            callback.onSuccess("")
            return
        }
        // Here 404 with no body gives the response message, or no_account if that is empty. A 500
        // gives no_account. A 200, or a 404 with a body, gives registration_status, or an empty
        // string when the body or field is null.
        val status = when {
            response.code() == HttpURLConnection.HTTP_NOT_FOUND && response.body() == null -> {
                response.message().ifEmpty { NO_ACCOUNT_STATE }
            }
            response.code() != HttpURLConnection.HTTP_INTERNAL_ERROR -> response.body()?.registration_status.orEmpty()
            else -> NO_ACCOUNT_STATE
        }
        AppLogger.coreLogger.logInfo(TAG, "Sign-up status: $status")
        callback.onSuccess(status)
    }

    companion object {
        private const val TAG = "RegisterApiDataSource"
        private const val NO_ACCOUNT_STATE = "no_account"
    }
}
