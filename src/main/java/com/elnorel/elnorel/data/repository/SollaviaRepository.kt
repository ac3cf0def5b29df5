/*
 * Wraps the remote operations for a mobile credential and smart-lock offline requests, and turns
 * each outcome into a Kotlin Result or a nullable value. getCredentials polls the data source
 * until a ready credential appears, then saves its identifier in shared preferences. The two
 * smart-lock mutations read that identifier back, so they send an empty credential id if no
 * credential has been stored yet. The only shared state is the polling job, which cancelJob can
 * stop.
 */
package com.elnorel.elnorel.data.repository

import analytics.events.ErrorUtils
import app.graphql.operations3.RequestSmartLockOfflineAuditLogsMutation
import app.graphql.operations3.RequestSmartLockOfflineUpdatesMutation
import app.logging2.DispatcherProvider
import mapper.MobileCredentialMapper
import com.apollographql.apollo3.ApolloClient
import com.elnorel.elnorel.data.data_source.SollaviaDataSource
import com.elnorel.elnorel.model.domain.user.BmxSollaviaMobileCredential
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging3.AppLogger

class SollaviaRepository(
    private val dataSource: SollaviaDataSource,
    private val dispatchers: DispatcherProvider,
    private val sharedPrefs: SharedPreferencesUtil,
    private val apolloClient: ApolloClient,
) {

    /**
     * Holds the job from the latest getCredentials call so that cancelJob can stop it; a second
     * concurrent call overwrites it.
     */
    private var job: Job? = null

    fun cancelJob() {
        job?.cancel()
        // Clearing the reference makes a repeated cancelJob call do nothing.
        job = null
    }

    suspend fun createMobileCredentials(): Flow<Result<Boolean>> {
        return dataSource.requestMobileCredential()
            .map { response ->
                val data = response.data
                val errors = response.errors

                // Success requires data and no errors, so a response with data and one error still
                // fails.
                if (data != null && (errors == null || errors.isEmpty())) {
                    Result.success(true)
                } else {
                    // Only the first error's message is kept; a response with no data and no
                    // errors reports "Unknown Error".
                    val errorMessage = errors?.get(0)?.message ?: "Unknown Error"
                    AppLogger.coreLogger.logWarningMessage("createMobileCredentials Error ==>> $errorMessage")
                    Result.failure(Throwable(errorMessage))
                }
            }
            .catch {
                AppLogger.coreLogger.logWarningMessage("createMobileCredentials Error ==>> ${it.message}")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io())
    }

    suspend fun requestSmartLockOfflineAuditLogs(smartLockId: String): Result<String> {
        // This id is written by getCredentials; if it is missing, an empty string is still sent.
        val credentialId =
            sharedPrefs.getString(SharedPreferencesUtil.Key.SOLLAVIA_CREDENTIAL_ID, "") ?: ""
        return try {
            val response = apolloClient.mutation(
                RequestSmartLockOfflineAuditLogsMutation(
                    smartLockId = smartLockId, credentialId = credentialId
                )
            ).execute()

            // Errors are checked before data, so a response carrying both is treated as a failure.
            if (response.hasErrors()) {
                val errorMessage = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                AppLogger.coreLogger.logWarningMessage("SollaviaRepository: GraphQL error: $errorMessage")
                return Result.failure(Throwable(errorMessage))
            }

            if (response.data?.requestSmartLockOfflineAuditLogs == null) {
                AppLogger.coreLogger.logWarningMessage("SollaviaRepository: No data in requestSmartLockOfflineAuditLogs response")
                return Result.failure(Throwable("No data in response"))
            }

            // A present payload with a null clientMutationId still succeeds, with an empty string.
            val clientMutationId = response.data?.requestSmartLockOfflineAuditLogs?.clientMutationId ?: ""

            Result.success(clientMutationId)
        } catch (e: Exception) {
            AppLogger.coreLogger.logWarningMessage("SollaviaRepository: Exception: ${e.message}")
            Result.failure(e)
        }
    }

    suspend fun requestSmartLockOfflineUpdates(smartLockId: String): Result<String> {
        val credentialId =
            sharedPrefs.getString(SharedPreferencesUtil.Key.SOLLAVIA_CREDENTIAL_ID, "") ?: ""
        return try {
            val response = apolloClient.mutation(
                RequestSmartLockOfflineUpdatesMutation(
                    smartLockId = smartLockId, credentialId = credentialId
                )
            ).execute()

            if (response.hasErrors()) {
                val errorMessage = response.errors?.firstOrNull()?.message ?: "Unknown GraphQL error"
                AppLogger.coreLogger.logWarningMessage("SollaviaRepository: GraphQL error: $errorMessage")
                return Result.failure(Throwable(errorMessage))
            }
            // Only the first offline update is used; a null or empty list leads to the failure
            // below.
            val offlineUpdateId =
                response.data?.requestSmartLockOfflineUpdates?.offlineUpdates?.firstOrNull()?.offlineUpdateId
            if (offlineUpdateId == null) {
                AppLogger.coreLogger.logWarningMessage("SollaviaRepository: No update ID found in response")
                return Result.failure(Throwable("No update ID found"))
            }
            Result.success(offlineUpdateId)
        } catch (e: Exception) {
            AppLogger.coreLogger.logWarningMessage("SollaviaRepository: Exception: ${e.message}")
            Result.failure(e)
        }
    }

    // Polls every 5 seconds until a ready credential arrives, an error occurs or the job is cancelled.
    suspend fun getCredentials(): BmxSollaviaMobileCredential? = coroutineScope {
        // The child job writes these values, and they are read only after join, once the job has
        // finished.
        var credentialFound: BmxSollaviaMobileCredential? = null
        var keepLooking = true

        // Because the job is launched inside coroutineScope, getCredentials suspends until polling
        // ends.
        val pollingJob = launch(dispatchers.io()) {
            while (isActive && keepLooking) {
                try {
                    val credentials = dataSource.getSollaviaCredentials()
                    val node = credentials.data?.currentUser?.mobileCredentialSollaviaFragment?.mobileCredential?.onSollaviaMobileCredential
                    // A missing node gives a null credential, so this pass only waits and tries
                    // again.
                    val mobileCredential = node?.let { MobileCredentialMapper.toDomain(it) }
                    if (mobileCredential != null) {
                        // Both conditions must hold; for example, status "ready" with an empty
                        // token keeps polling.
                        if (mobileCredential.status == "ready" && mobileCredential.verificationToken.isNotEmpty()) {
                            AppLogger.coreLogger.logInfo(
                                "BleTapToUnlockFragmentViewModel",
                                "Received ready credential"
                            )
                            // The mutation methods above read this saved id; a null identifier
                            // leaves any earlier value unchanged.
                            mobileCredential.credentialIdentifier?.let {
                                sharedPrefs.setString(
                                    SharedPreferencesUtil.Key.SOLLAVIA_CREDENTIAL_ID,
                                    it
                                )
                            }
                            credentialFound = mobileCredential
                            keepLooking = false
                        } else {
                            AppLogger.coreLogger.logInfo(
                                "BleTapToUnlockFragmentViewModel",
                                "Not a valid credential, wait and repeat. Status: " + mobileCredential.status
                            )
                        }
                    }

                    // After a success the loop exits at once instead of waiting another five
                    // seconds.
                    if (credentialFound == null) {
                        delay(5000)
                    }
                } catch (ce: CancellationException) {
                    throw ce
                } catch (e: Exception) {
                    AppLogger.coreLogger.logErrorMessage(
                        "SollaviaRepository",
                        "Error occurred while fetching credentials: ${e.message}"
                    )
                    ErrorUtils.reportError(e, "SollaviaRepository")
                    keepLooking = false
                }
            }
        }

        job = pollingJob
        // If cancelJob cancels the child, join returns normally and the result below stays null.
        job?.join()

        // The result is the ready credential, or null after an error or cancellation.
        credentialFound
    }

    companion object
}
