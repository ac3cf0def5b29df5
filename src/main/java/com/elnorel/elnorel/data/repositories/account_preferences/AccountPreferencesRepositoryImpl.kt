/*
 * Carries out account preference operations for the signed-in user through Retrofit multipart form
 * requests, one GraphQL mutation for the away message, SharedPreferences reads and writes, and the
 * current-user provider. Each Retrofit request is sent with blocking execute() inside withContext
 * on the IO dispatcher and becomes a Result: success on a successful HTTP response, a failure
 * carrying the status code otherwise, and a failure wrapping any caught exception. The
 * away-message path works differently: it reads the current tenant, sends the mutation, and writes
 * the changed tenant back to the tenant manager only after the server accepts it.
 */
package com.elnorel.elnorel.data.repositories.account_preferences

import android.content.Context
import android.content.SharedPreferences
import dispatchers.DispatcherProvider
import com.apollographql.apollo3.api.Optional
import com.elnorel.elnorel.model.dto.APIUnit
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.UserAPI
import com.elnorel.elnorel.api.Utils
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.apollo_client.GraphQLApolloClient
import com.elnorel.elnorel.domain.helpers.CurrentUserProvider
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.utils.logEvent
import com.elnorel.gql.type.TenantCallPreferenceEnum
import app.graphql.operations3.UpdateTenantMutation
import mappers.toApiValue
import notifications.DeliveryChannelToggles
import notifications.NotificationChannelToggles
import tenant.BmxTenantManager
import sanitizer.sanitize
import okhttp3.RequestBody
import preferences.SharedPreferencesHelper
import app.repository.AccountPreferencesRepository
import logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import java.util.NoSuchElementException
import java.util.UUID

/**
 * Dependencies arrive through the constructor, while the Retrofit services and the preferences
 * store below are built from static singletons on first use.
 */
class AccountPreferencesRepositoryImpl(
    private val context: Context,
    private val dispatcherProvider: DispatcherProvider,
    private val currentUserProvider: CurrentUserProvider,
    private val bmxTenantManager: BmxTenantManager,
    private val graphQLClient: GraphQLApolloClient,
) : AccountPreferencesRepository {


    /**
     * Lazy, so the public Retrofit instance is only touched on the first user request; the same
     * service then serves every later call on this repository.
     */
    private val userAPI: UserAPI by lazy {
        RetrofitSingleton.getRetrofitPublicApi().create(UserAPI::class.java)
    }

    /**
     * Built from a different Retrofit instance than userAPI, and used only by the do-not-disturb
     * update.
     */
    private val unitAPI: APIUnit by lazy {
        RetrofitSingleton.getRetrofitNotJsonApi().create(APIUnit::class.java)
    }

    /**
     * Lazy, so the Context is not used to open the store until the first boolean preference is
     * read or written.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        SharedPreferencesHelper.getSharedPreferences(context, ElnoRelApplication.sharedPrefName)
    }


    override suspend fun updateUserPassword(
        currentPassword: String,
        password: String,
        passwordConfirmation: String,
    ): Result<Unit> {
        logEvent("Change Password")
        // Field names use bracketed nesting, for example account[password]; each value is wrapped
        // as a RequestBody part so the map can be sent as a multipart form.
        val retrofitParams: MutableMap<String, RequestBody> = HashMap()
        retrofitParams["account[current_password]"] = Utils.createPartFromString(
            currentPassword
        )
        retrofitParams["account[password]"] = Utils.createPartFromString(
            password
        )
        retrofitParams["account[password_confirmation]"] = Utils.createPartFromString(
            passwordConfirmation
        )
        // The full endpoint URL is built at call time and handed to changePassword, rather than
        // relying on the Retrofit base URL.
        val url = DomainManager.getAccountApi(null) + "/api/v1/password"
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                // execute() blocks the calling thread, which is why the request runs inside the IO
                // context.
                val response = userAPI.changePassword(url, retrofitParams).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // The failure message is the bare status code, such as "422", whereas the
                    // other methods prefix it with "Error: ".
                    Result.failure(Exception(response.code().toString()))
                }
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }
    }


    /**
     * Returns defValue when the key has never been stored.
     */
    override fun getBooleanPreference(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override suspend fun updateUserName(firstName: String, lastName: String): Result<Unit> {
        logEvent("account_full_name_change")
        val retrofitParams: MutableMap<String, RequestBody> = HashMap()
        retrofitParams["data[attributes][first_name]"] = Utils.createPartFromString(firstName)
        retrofitParams["data[attributes][last_name]"] = Utils.createPartFromString(lastName)
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                // No URL or id is passed, so which user record is patched is decided entirely by
                // UserAPI.
                val response = userAPI.patch(retrofitParams).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Error: " + response.code()))
                }
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }
    }

    override suspend fun loadCurrentUserFromDataStore(): Result<BmxUser> {
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                // first with this predicate suspends until a non-null user is emitted; if the flow
                // completes without one, first throws NoSuchElementException, which the catch
                // below turns into a failure.
                val user = currentUserProvider.observeCurrentUser().first { it != null }
                if (user == null) {
                    Result.failure(NoSuchElementException("No current user available"))
                } else {
                    Result.success(user)
                }
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }
    }

    /**
     * Exceptions are logged and swallowed, so the caller cannot tell whether the save succeeded.
     */
    override suspend fun saveCurrentUserToDataStore(user: BmxUser) {
        withContext(dispatcherProvider.io()) {
            try {
                currentUserProvider.saveCurrentUserToDataStore(user)
            } catch (e: Exception) {
                Logger.getInstance()
                    .logException(AccountPreferencesRepositoryImpl::class.java.simpleName, e)
            }
        }
    }

    override suspend fun updateAwayMessage(awayMessage: String): Result<Unit> {
        // With no current tenant the method fails at once and sends nothing.
        val currentTenant = bmxTenantManager.getCurrentTenant()
            ?: return Result.failure(NullPointerException("updateAwayMessage: Tenant id is null!"))

        return try {
            // A fresh random UUID is used as requestId on every call, so two identical updates
            // still carry different request ids.
            val mutation = UpdateTenantMutation(
                requestId = Optional.a(UUID.randomUUID().toString()),
                tenantId = currentTenant.id,
                awayMessage = Optional.a(awayMessage)
            )

            // Only the first emission is used; firstOrNull gives null when the flow completes
            // without emitting.
            val mutationResult = graphQLClient.mutate(mutation).firstOrNull()

            if (mutationResult == null) {
                Result.failure(NullPointerException("updateAwayMessage: Mutation result is null!"))
            } else if (!mutationResult.hasErrors() && mutationResult.data != null) {
                // The cached tenant is changed only after the server confirms, so a failed
                // mutation leaves the local away message as it was.
                bmxTenantManager.updateTenant(currentTenant.copy(awayMessage = awayMessage))
                Result.success(Unit)
            } else {
                // Uses the first GraphQL error's message, falling back to the fixed prefix string
                // when errors is null or empty.
                val errorMessage =
                    mutationResult.errors?.firstOrNull()?.message ?: "updateAwayMessage: "
                Result.failure(Exception(errorMessage))
            }
        } catch (throwable: Throwable) {
            // Throwable is caught here, a wider net than the Exception used by the Retrofit
            // methods.
            Result.failure(throwable)
        }
    }

    override fun setBooleanPreference(key: String, value: Boolean) {
        SharedPreferencesHelper.putBoolean(sharedPreferences, key, value)
    }

    override suspend fun updateDoNotDisturbPreference(
        unitId: String,
        doNotDisturb: Boolean
    ): Result<Unit> {
        val retrofitParams: MutableMap<String, RequestBody> = HashMap()
        // The Boolean is sent as the text "true" or "false".
        retrofitParams["data[attributes][do_not_disturb]"] =
            Utils.createPartFromString(doNotDisturb.toString())
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                // The unit id is passed through sanitize before it is handed to the request.
                val response = unitAPI.patch(unitId.sanitize(), retrofitParams).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Error: " + response.code()))
                }
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }
    }

    override suspend fun updateAccessActivityNotifications(
        tenantId: String,
        accessNotificationChannels: NotificationChannelToggles,
        deliveriesNotificationChannels: DeliveryChannelToggles,
    ): Result<Unit> {
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                val retrofitParams: MutableMap<String, RequestBody> = HashMap()
                // The payload names the resource type and id, and the tenantId also goes to
                // updateNotificationSettings as its own argument.
                retrofitParams["data[type]"] = Utils.createPartFromString("tenants")
                retrofitParams["data[id]"] = Utils.createPartFromString(tenantId)

                //add notifications channels settings for access activity
                retrofitParams["data[attributes][preferences][door_opens][push]"] =
                    Utils.createPartFromString(accessNotificationChannels.push.toString())
                // Door-open activity gets only push and email, while message events below also
                // carry sms, all taken from the delivery toggles.
                retrofitParams["data[attributes][preferences][door_opens][email]"] =
                    Utils.createPartFromString(accessNotificationChannels.email.toString())

                //adds notifications channels settings for Delivery Events
                retrofitParams["data[attributes][preferences][messages][push]"] =
                    Utils.createPartFromString(deliveriesNotificationChannels.push.toString())
                retrofitParams["data[attributes][preferences][messages][email]"] =
                    Utils.createPartFromString(deliveriesNotificationChannels.email.toString())
                retrofitParams["data[attributes][preferences][messages][sms]"] =
                    Utils.createPartFromString(deliveriesNotificationChannels.sms.toString())

                // The tenant id is passed both as a call argument and inside the form body.
                val response = userAPI.updateNotificationSettings(tenantId, retrofitParams).execute()
                if (response.isSuccessful) {

                    Logger.getInstance().logInfo(
                        AccountPreferencesRepositoryImpl::class.java.simpleName,
                        "Account Preferences saved"
                    )


                    Result.success(Unit)
                } else {
                    Logger.getInstance().logWarning(
                        AccountPreferencesRepositoryImpl::class.java.simpleName,
                        response.errorBody()?.string().orEmpty()
                    )
                    Result.failure(Exception("Error: " + response.code()))
                }
            } catch (ex: java.lang.Exception) {
                // The exception is logged before being returned, unlike the other Retrofit
                // methods, which return it without logging.
                Logger.getInstance().logError(arrayOf(AccountPreferencesRepositoryImpl::class.java.simpleName, ex))
                Result.failure(ex)
            }
        }
    }

    override suspend fun updateVisitorCallPreference(preference: TenantCallPreferenceEnum): Result<Unit> {
        val retrofitParams: MutableMap<String, RequestBody> = HashMap()
        // The enum is turned into its wire string by toApiValue before being wrapped as a form
        // part.
        retrofitParams["data[attributes][contact_preference]"] =
        Utils.createPartFromString(preference.toApiValue())
        return withContext(dispatcherProvider.io()) {
            return@withContext try {
                // Uses the same userAPI.patch call as the name update, differing only in the form
                // field sent.
                val response = userAPI.patch(retrofitParams).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Error: " + response.code()))
                }
            } catch (exception: Exception) {
                Result.failure(exception)
            }
        }
    }

    override fun getCurrentUserFlow(): Flow<BmxUser?> {
        // Returns the provider's flow unchanged; unlike loadCurrentUserFromDataStore, subscribers
        // may receive null values.
        return currentUserProvider.observeCurrentUserAndReloadOnUpdate()
    }
}
