/*
 * Handles account settings: name, password, do-not-disturb, visitor call preference and tenant
 * notification settings go to REST endpoints as maps of text RequestBody values, and the tenant's
 * away message goes through a GraphQL mutation. Each REST call runs the blocking execute() inside
 * withContext on the IO dispatcher and maps the outcome to a Result: success for a successful HTTP
 * response, failure carrying the status code otherwise, and failure wrapping any caught exception.
 * The Retrofit services and SharedPreferences are created lazily on first access, and the boolean
 * preference getters and setters share that one preferences instance. The current user is read,
 * saved and observed through CurrentUserProvider. The cached tenant in TenantStore is replaced
 * only after the away-message mutation succeeds.
 */
package com.elnorel.elnorel.data.repository

import account.terms.RequestService
import android.content.Context
import android.content.SharedPreferences
import analytics.events.toPreferenceKey
import app.logging2.DispatcherProvider
import logging3.AppLogger
import app.support.ResponseUtils
import analytics.events.StringUtils
import app.support.TenantStore
import app.auth.config.SharedPreferencesUtil2
import app.graphql.operations3.UpdateTenantMutation
import com.apollographql.apollo3.api.Optional
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.data.retrofit_api.UserApi
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.dto.APIUnit
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import com.elnorel.elnorel.network.rest.DomainManager
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.elnorel.elnorel.utils.CurrentUserProvider
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum
import feature.activitymessages.DoorOpenPreference
import feature.activitymessages.MessagesPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import java.util.UUID

class AccountPreferencesRepositoryImpl(
    private val context: Context,
    private val dispatcherProvider: DispatcherProvider,
    private val currentUserProvider: CurrentUserProvider,
    private val bmxTenantManager: TenantStore,
    private val graphQLClient: GraphQLApolloClient,
    private val analyticsRepository: AnalyticsRepository
) : RequestService {

    /**
     * Built from the public-API Retrofit instance on first access; most REST methods here go
     * through it.
     */
    val userApi: UserApi by lazy { createUserApi() }
    /**
     * Built from the non-JSON Retrofit instance; in this class only updateDoNotDisturbPreference
     * uses it.
     */
    val apiUnit: APIUnit by lazy {
        val retrofit = RetrofitSingleton.getRetrofitNotJsonApi()
        retrofit.create<APIUnit>(APIUnit::class.java)
    }

    private fun createUserApi() : UserApi {
        val retrofit = RetrofitSingleton.getRetrofitPublicApi()
        return retrofit.create(UserApi::class.java)
    }

    private fun createSharedPreferences(): SharedPreferences {
        return SharedPreferencesUtil2.getNamedPreferences(context, ElnoRelApplication.sharedPrefName)
    }

    /**
     * Shared by getBooleanPreference and saveBooleanPreference, so reads and writes hit the same
     * named preferences file.
     */
    val sharedPreferences: SharedPreferences by lazy { createSharedPreferences() }

    override fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defaultValue)
    }


    /**
     * The analytics event is logged before the request, so it is recorded even when the update
     * later fails.
     */
    override suspend fun updateUserName(firstName: String, lastName: String): Result<Unit> {
        analyticsRepository.logEvent(EventId.ACCOUNT_FULL_NAME_CHANGE)
        val map = hashMapOf(
            "data[attributes][first_name]" to ResponseUtils.createTextRequestBody(firstName),
            "data[attributes][last_name]" to ResponseUtils.createTextRequestBody(lastName)
        )
        return withContext(dispatcherProvider.io) {
            try {
                // execute() blocks the calling thread, which is why it runs inside withContext on
                // the IO dispatcher.
                val response = userApi.patch(map).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // A non-success status becomes a failure whose message holds the code, e.g. a
                    // 404 gives "Error: 404".
                    Result.failure(Exception("Error: ${response.code()}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun updateAccessActivityNotifications(
        tenantId: String,
        door: DoorOpenPreference,
        messages: MessagesPreferences
    ): Result<Unit> {
        return withContext(dispatcherProvider.io) {
            try {
                // The tenant id goes both into the URL path and into data[id]. Each flag is sent
                // as the text "true" or "false" from Boolean.toString().
                val params = HashMap<String, RequestBody>().also { map ->
                    map["data[type]"] = ResponseUtils.createTextRequestBody("tenants")
                    map["data[id]"] =
                        ResponseUtils.createTextRequestBody(tenantId)
                    map["data[attributes][preferences][door_opens][push]"] =
                        ResponseUtils.createTextRequestBody(door.isNotificationEnabled().toString())
                    map["data[attributes][preferences][door_opens][email]"] =
                        ResponseUtils.createTextRequestBody(door.isEmailEnabled().toString())
                    map["data[attributes][preferences][messages][push]"] =
                        ResponseUtils.createTextRequestBody(messages.isNotificationEnabled().toString())
                    map["data[attributes][preferences][messages][email]"] =
                        ResponseUtils.createTextRequestBody(messages.isEmailEnabled().toString())
                    map["data[attributes][preferences][messages][sms]"] =
                        ResponseUtils.createTextRequestBody(messages.isSmsEnabled().toString())
                }
                val response =
                    userApi.updateNotificationSettings(tenantId, params).execute()
                if (response.isSuccessful) {
                    AppLogger.coreLogger.logInfo("AccountPreferencesRepositoryImpl", "Account Preferences saved")
                    Result.success(Unit)
                } else {
                    // orEmpty() makes a missing error body log as an empty string instead of
                    // "null".
                    AppLogger.coreLogger.logWarningMessage("AccountPreferencesRepositoryImpl", response.errorBody()?.string().orEmpty())
                    Result.failure(Exception("Error: ${response.code()}"))
                }
            } catch (e: Exception) {
                AppLogger.coreLogger.logError("AccountPreferencesRepositoryImpl", e)
                Result.failure(e)
            }
        }
    }

    override fun saveBooleanPreference(key: String, value: Boolean) {
        with(SharedPreferencesUtil2) { sharedPreferences.putValue(key, value) }
    }

    override suspend fun updateDoNotDisturbPreference(userId: String, doNotDisturb: Boolean): Result<Unit> {
        // The flag is sent as the text "true" or "false", keyed in the same bracketed attribute
        // style as the other patch calls.
        val map = hashMapOf<String, RequestBody>("data[attributes][do_not_disturb]" to ResponseUtils.createTextRequestBody(doNotDisturb.toString()))
        return withContext(dispatcherProvider.io) {
            try {
                // The user id is passed through StringUtils.digitsOnly before it is used in the
                // request.
                val response = apiUnit.patch(StringUtils.digitsOnly(userId), map).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Error: ${response.code()}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun loadCurrentUserFromDataStore(): Result<BmxUser> {
        return withContext(dispatcherProvider.io) {
            try {
                // first with a predicate suspends until a non-null user is emitted; if the flow
                // completes without one it throws NoSuchElementException, which the catch below
                // turns into a failure.
                val user = currentUserProvider.observeCurrentUser()
                    .first { it != null }
                if (user != null) {
                    Result.success(user)
                } else {
                    Result.failure(NoSuchElementException("No current user available"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    override suspend fun updateVisitorCallPreference(preference: TenantCallPreferenceEnum): Result<Unit> {
        // The enum is turned into its request value by toPreferenceKey before it is sent as
        // contact_preference.
        val map = hashMapOf<String, RequestBody>(
            "data[attributes][contact_preference]" to
                    ResponseUtils.createTextRequestBody(preference.toPreferenceKey())
        )
        return withContext(dispatcherProvider.io) {
            try {
                val response = userApi.patch(map).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    Result.failure(Exception("Error: ${response.code()}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * Exceptions are only logged here, so a caller cannot tell whether the save succeeded.
     */
    override suspend fun saveCurrentUserToDataStore(user: BmxUser) {
        withContext(dispatcherProvider.io) {
            try {
                currentUserProvider.saveCurrentUserToDataStore(user)
            } catch (e: Exception) {
                AppLogger.coreLogger.logError("AccountPreferencesRepositoryImpl", e)
            }
        }
    }

    /**
     * Returns the provider's flow as is, so collectors may see null values that
     * loadCurrentUserFromDataStore skips.
     */
    override fun observeCurrentUser(): Flow<BmxUser?> {
        return currentUserProvider.observeCurrentUser()
    }


    override suspend fun updateAwayMessage(awayMessage: String): Result<Unit> {
        // Without a cached tenant the method fails at once, before any network call.
        val tenant = bmxTenantManager.tenant ?: return Result.failure(NullPointerException("updateAwayMessage: Tenant id is null!"))
        return try {
            // Each call sends a fresh random UUID as clientMutationId.
            val request = UpdateTenantMutation(
                clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
                tenantId = tenant.id,
                awayMessage = Optional.presentIfNotNull(awayMessage)
            )
            // Only the first emission of the mutation flow is used; a null emission is reported as
            // a failure.
            val response = graphQLClient.perform(request).first()
                ?: return Result.failure(NullPointerException("updateAwayMessage: Mutation result is null!"))
            if (response.hasErrors() || response.data == null) {
                // Uses the server's first error message when there is one, otherwise a fixed
                // fallback text.
                val errorMessage = response.errors?.firstOrNull()?.message ?: "updateAwayMessage: "
                Result.failure(Exception(errorMessage))
            } else {
                //update away message to the tenant
                val updatedTenant = tenant.copy(awayMessage = awayMessage)
                // The store gets a copy with the new away message only after the server has
                // accepted the change, so the cached tenant does not run ahead of the server.
                bmxTenantManager.setTenant(updatedTenant)
                Result.success(Unit)
            }
        } catch (throwable: Throwable) {
            Result.failure(throwable)
        }
    }

    @Suppress("HardCodedStringLiteral")
    override suspend fun updateUserPassword(
        currentPassword: String,
        newPassword: String,
        passwordConfirmation: String
    ): Result<Unit> {
        // As with the name change, the event is logged before the request is made.
        analyticsRepository.logEvent(EventId.CHANGE_PASSWORD)
        val map = hashMapOf<String, RequestBody>(
            "account[current_password]" to ResponseUtils.createTextRequestBody(currentPassword),
            "account[password]" to ResponseUtils.createTextRequestBody(newPassword),
            "account[password_confirmation]" to ResponseUtils.createTextRequestBody(passwordConfirmation)
        )
        // A full URL is built from the account API domain plus the password path and handed to
        // changePassword.
        val certURL: String = DomainManager.getAccountApi(null) + "/api/v1/password"
        return withContext(dispatcherProvider.io) {
            try {
                val response = userApi.changePassword(certURL, map).execute()
                if (response.isSuccessful) {
                    Result.success(Unit)
                } else {
                    // Here the failure message is the bare status code, e.g. "422", without the
                    // "Error: " prefix the other methods use.
                    Result.failure(Exception(response.code().toString()))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    companion object

}
