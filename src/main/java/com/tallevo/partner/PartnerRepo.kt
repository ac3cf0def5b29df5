/*
 * Runs a partner unlock in one pass: it trades a serial number and auth key for an access token
 * and lock id, installs the token globally, fetches the lock's details, opens a connection and
 * sends the unlock command. Each failing step maps its error to an UnlockErrorCode and returns
 * early. The finally block clears the token and closes the connection if one was created. A shared
 * cancellation status tells the optional listener whether a cancel came while the unlock command
 * was in flight.
 */
package com.tallevo.partner

import com.tallevo.August
import com.tallevo.ble.connection.Connection
import com.tallevo.ble.connection.ConnectionFactory
import com.tallevo.ble.connection.decorators.ReportOperationDecorator
import com.tallevo.ble.operators.OperatorV1
import com.tallevo.model.data.AccessTokenResponse
import com.tallevo.network.AuResult
import com.tallevo.partner.UnlockErrorCode.*
import com.fullstory.FS
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object PartnerRepo : Partner {

    private val TAG: String = PartnerRepo::class.java.simpleName

    override suspend fun unlock(
        serialNumber: String,
        authKey: String,
        canceledOperationStatusListener: CanceledOperationStatusListener?
    ): PartnerUnlockResult {
        var connection: Connection? = null
        // The status lives in a mutable holder so the catch block reads its latest value; it
        // starts as OK, so a cancel before the unlock command reports OK.
        val cancellationStatus = Ref.ObjectRef<CancellationStatus>()
        cancellationStatus.element = CancellationStatus.OK
        return try {
            val tokenResponse = August.remoteRepo.exchangeAccessToken(serialNumber, authKey)
            val accessToken: AccessTokenResponse = when (tokenResponse) {
                is AuResult.Success -> tokenResponse.value
                is AuResult.Failure -> {
                    FS.log_e(TAG, "Access token exchange failed", tokenResponse.error)
                    // Only an HttpException gets a status-specific code, for example 429 becomes
                    // SERVER_BUSY; any other error type falls back to UNKNOWN_ERROR.
                    val errorCode = (tokenResponse.error as? HttpException)?.let {
                        handleHttpException(it.code())
                    } ?: UnlockErrorCode.UNKNOWN_ERROR
                    return PartnerUnlockResult.Failure(errorCode)
                }
            }

            val accessTokenStr = accessToken.accessToken
            val lockIdStr = accessToken.lockId
            // An empty token or lock id counts as a server error and is caught before the token is
            // installed.
            if (accessTokenStr.isEmpty() || lockIdStr.isEmpty()) {
                FS.log_e(TAG, "accessToken or lockId is empty ()")
                return PartnerUnlockResult.Failure(SERVER_ERROR)
            }

            // The finally block resets this global token to null on every exit path, including the
            // early returns below.
            August.updateAccessToken(accessTokenStr)

            val lockResponse = August.remoteRepo.lock(lockIdStr)
            val lockDetail = when (lockResponse) {
                is AuResult.Success -> lockResponse.value
                is AuResult.Failure -> {
                    FS.log_e(TAG, "Failed to retrieve lock", lockResponse.error)
                    return PartnerUnlockResult.Failure(SERVER_ERROR)
                }
            }

            // The connection is stored in the outer var so the finally block can close it even
            // when open() fails.
            connection = ConnectionFactory.createLockConnection(
                lockDetail,
                arrayOf(ReportOperationDecorator::class.java)
            )
            when (val openResult = connection.open()) {
                is AuResult.Failure -> {
                    FS.log_e(TAG, "connect lock is failure", openResult.error)
                    return PartnerUnlockResult.Failure(UNLOCK_ERROR)
                }
                else -> {}
            }

            val operator = OperatorV1(lockDetail, connection)
            // While the unlock command is in flight, a cancellation leaves the lock state unknown
            cancellationStatus.element = CancellationStatus.INCONCLUSIVE
            when (val unlockResult = operator.unlock()) {
                is AuResult.Success -> {
                    // Both outcomes reset the status to OK, because the lock has answered and its
                    // state is known.
                    cancellationStatus.element = CancellationStatus.OK
                    PartnerUnlockResult.Success
                }

                is AuResult.Failure -> {
                    FS.log_e(TAG, "unlock lock is failure", unlockResult.error)
                    cancellationStatus.element = CancellationStatus.OK
                    PartnerUnlockResult.Failure(UNLOCK_ERROR)
                }
            }
        } catch (e: Exception) {
            FS.log_w(TAG, "Unlock error", e)
            when (e) {
                is CancellationException -> {
                    // The listener runs under NonCancellable so it is not cut short by the
                    // cancellation being handled; rethrowing then lets the cancellation propagate.
                    withContext(NonCancellable) {
                        canceledOperationStatusListener?.onOperationCanceled(
                            cancellationStatus.element
                        )
                    }
                    throw e
                }

                else -> {
                    // Any other exception becomes a failure result that carries the original
                    // exception instead of propagating.
                    PartnerUnlockResult.Failure(UNKNOWN_ERROR, e)
                }
            }
        } finally {
            // NonCancellable lets cleanup finish even after the coroutine was cancelled.
            withContext(NonCancellable) {
                August.updateAccessToken(null)
                connection?.close()
            }
        }
    }

    fun unlockAsync(
        serialNumber: String,
        authKey: String,
        canceledOperationStatusListener: CanceledOperationStatusListener? = null
    ): CompletableFuture<PartnerUnlockResult> = GlobalScope.future {
        unlock(serialNumber, authKey, canceledOperationStatusListener)
    }

    /**
     * 401 and 404 both mean an invalid API key; any unlisted status, such as 500, maps to
     * SERVER_ERROR.
     */
    private fun handleHttpException(errorCode: Int): UnlockErrorCode = when (errorCode) {
        400 -> PARAMS_IS_INVALID
        401, 404 -> API_KEY_INVALID
        403 -> LOCK_DISABLED
        412 -> LOCK_NOT_READY
        429 -> SERVER_BUSY
        else -> SERVER_ERROR
    }
}
