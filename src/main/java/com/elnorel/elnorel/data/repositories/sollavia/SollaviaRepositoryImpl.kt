/*
 * Adapts a Sollavia data source for callers. createMobileCredentials turns each payload into a
 * Result, logs any failure, and turns thrown exceptions into one failure emission, all on the IO
 * dispatcher. getCredentials polls the data source every five seconds in a child job. Polling
 * stops when a mapped credential has status "ready" and a non-empty token, or when an exception
 * occurs. It then returns that credential, or null.
 */
package com.elnorel.elnorel.data.repositories.sollavia

import com.elnorel.elnorel.data.apollo_sources.SollaviaDataSourceImpl
import com.elnorel.elnorel.model.domain.user.BmxSollaviaMobileCredential
import com.elnorel.elnorel.utils.Logger2
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import mappers.DormakabaCredentialMapper

class SollaviaRepositoryImpl(
    private val sollaviaDataSource: SollaviaDataSourceImpl,
    private val dispatchers: CoroutineDispatchers
) : SollaviaRepository {

    /**
     * Reassigned on every getCredentials call and read only there to join.
     */
    private var job: Job? = null

    override suspend fun createMobileCredentials(): Flow<Result<Boolean>> = sollaviaDataSource.createMobileCredentials()
        .map { payload ->
            if (payload.data != null && payload.errors.isNullOrEmpty())
                Result.success(true)
            else {
                // Only the first error's message is kept; a null error list falls back to "Unknown
                // Error".
                val errorMessage = payload.errors?.get(0)?.message ?: "Unknown Error"
                Logger2.logError("createMobileCredentials Error ==>> $errorMessage")
                Result.failure(Throwable(errorMessage))
            }
        }
        .catch { exception ->
            exception.printStackTrace()
            Logger2.logError("createMobileCredentials Error ==>> $exception")
            emit(Result.failure(exception))
        }
        .flowOn(dispatchers.io())

    override suspend fun getCredentials(): BmxSollaviaMobileCredential? {
        var credential: BmxSollaviaMobileCredential? = null
        // The scope does not return until the polling job completes, so credential is final when
        // it is read.
        coroutineScope {
            var continuePolling = true
            // Poll until a ready credential arrives or an error stops the loop
            job = launch(dispatchers.io()) {
                while (isActive && continuePolling) {
                    try {
                        val response = sollaviaDataSource.getCredentials()
                        val backendCredential = response.data?.user?.userFragment?.mobileCredential?.credential
                        val parsedCredential = backendCredential?.let { DormakabaCredentialMapper.toDomain(it) }

                        // A missing backend credential counts as not ready and leads to another
                        // wait and poll.
                        if (parsedCredential != null) {
                            if (parsedCredential.status == "ready" && parsedCredential.token.isNotEmpty()) {
                                Logger2.log(TAG, "Received ready credential")
                                credential = parsedCredential
                                continuePolling = false
                            } else {
                                Logger2.log(TAG, "Not a valid credential, wait and repeat. Status: ${parsedCredential.status}")
                            }
                        }

                        // The 5000 ms wait is skipped once a ready credential is stored, and the
                        // loop then exits.
                        if (credential == null) {
                            delay(5000)
                        }
                    } catch (e: Exception) {
                        Logger2.log("Error occurred while fetching credentials: ${e.message}")
                        // Any exception ends polling for good, and getCredentials returns null.
                        continuePolling = false
                    }
                }
            }
            job?.join()
        }
        return credential
    }

    companion object {
        private const val TAG = "BleTapToUnlockFragmentViewModel"
    }
}
