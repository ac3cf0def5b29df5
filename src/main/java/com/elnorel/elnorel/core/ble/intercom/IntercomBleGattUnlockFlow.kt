/*
 * Runs one BLE unlock attempt against an intercom over GATT and returns the outcome as a Result
 * instead of throwing. execute opens a session from the injected factory. runUnlock then reads an
 * 8-byte challenge, enables status notifications and writes an unlock request built from that
 * challenge. It waits up to 5 seconds for a status change, then reads the status characteristic
 * and decrypts it with the same challenge. The whole attempt is limited to 25 seconds, a created
 * session is closed on every exit, and errors become IntercomUnlockError failures, except
 * non-timeout cancellation, which is rethrown.
 */
package com.elnorel.elnorel.core.ble.intercom

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import analytics.events.ErrorUtils
import app.intercom.ble.IntercomBleIds
import app.intercom.ble.IntercomCrypto
import app.intercom.ble.IntercomGattCharacteristics
import app.intercom.ble.SessionFactory
import app.intercom.ble.UnlockStatusValidator
import logging3.AppLogger
import rensatro.unlock.IntercomUnlockResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class IntercomBleGattUnlockFlow(
    private val context: Context,
    private val gattSessionFactory: SessionFactory,
) {
    private val appContext = context.applicationContext
    private val defaultConfig = IntercomBleIds

    suspend fun execute(
        bleAddress: String,
        tenantId: String,
        accessPointId: String,
        serverId: String,
        buildingKey: String
    ): Result<IntercomUnlockResult> = withContext(Dispatchers.Main) {
        try {
            withTimeout(25_000) {
                val session = gattSessionFactory.create(appContext)
                // The session is created before this try, so the finally closes it even when open
                // fails or the unlock throws.
                try {
                    val characteristics = try {
                        session.open(bleAddress)
                    } catch (t: Throwable) {
                        // Any open failure is wrapped as ConnectionFailed; being an
                        // IntercomUnlockError, it then passes through the IntercomUnlockError
                        // branch below unchanged.
                        throw IntercomUnlockError.ConnectionFailed(
                            "GATT connection failed: ${t.message}",
                            t
                        )
                    }
                    // Arguments match by position: accessPointId becomes userId, buildingKey
                    // becomes deviceId and serverId becomes sessionToken inside runUnlock.
                    runUnlock(session, characteristics, tenantId, accessPointId, buildingKey, serverId)
                } finally {
                    session.close()
                }
            }.let { Result.success(it) }
        } catch (e: IntercomBleUnlockDeniedException) {
            // Denial is caught before the general IntercomUnlockError branch and rebuilt as
            // AccessDenied, keeping the raw status JSON; a null message becomes "unlockDenied".
            Result.failure(
                IntercomUnlockError.AccessDenied(
                    message = e.message ?: "unlockDenied",
                    rawStatusJson = e.rawStatusJson
                )
            )
        } catch (e: IntercomUnlockError) {
            Result.failure(e)
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a CancellationException, so this branch must come
            // before the next one, or an expired 25-second limit would be rethrown instead of
            // returned as a failure.
            Result.failure(IntercomUnlockError.GattRequestTimeout("Unlock flow timed out", e))
        } catch (e: CancellationException) {
            // Other cancellation is rethrown so the calling coroutine still sees it.
            throw e
        } catch (t: Throwable) {
            // Anything else, such as the short-challenge IllegalArgumentException, is reported and
            // returned as GattRequestTimeout with the throwable's message or "GATT error".
            ErrorUtils.reportError(t, TAG)
            Result.failure(IntercomUnlockError.GattRequestTimeout(t.message ?: "GATT error", t))
        }
    }

    private suspend fun runUnlock(
        session: IntercomGattSession,
        characteristics: IntercomGattCharacteristics,
        tenantId: String,
        userId: String,
        deviceId: String,
        sessionToken: String
    ): IntercomUnlockResult {
        // The challenge is read first because the same bytes go into the request and later decrypt
        // the status.
        val grantedChallenge = readChallengeBytes(session, characteristics.challengeCharacteristic)
        session.enableNotifications(characteristics.status)
        val writeData = IntercomCrypto.buildUnlockRequest(
            deviceId,
            grantedChallenge,
            tenantId,
            userId,
            sessionToken
        )
        // Called before the write, so the wait further down relies on an expectation already
        // registered on the status characteristic.
        session.expectCharacteristic(characteristics.status)
        session.writeCharacteristic(
            characteristics.requestUnlock,
            writeData,
            NOTIFICATION_WRITE_TYPE
        )

        try {
            // A notification within 5 seconds and a timeout both lead to the same explicit read;
            // the notification only ends the wait early, and a timeout is logged, not thrown.
            withTimeout(UNLOCK_STATUS_NOTIFY_WAIT_MS) {
                session.awaitCharacteristicChanged(characteristics.status)
            }
        } catch (_: TimeoutCancellationException) {
            // No status notification arrived in time; read the status characteristic directly.
            AppLogger.coreLogger.e(
                TAG,
                "Unlock status notify timed out after $UNLOCK_STATUS_NOTIFY_WAIT_MS ms; reading status characteristic."
            )
            return readAndDecodeUnlockStatus(session, characteristics, deviceId, grantedChallenge)
        }
        return readAndDecodeUnlockStatus(session, characteristics, deviceId, grantedChallenge)
    }

    private suspend fun readAndDecodeUnlockStatus(
        session: IntercomGattSession,
        characteristics: IntercomGattCharacteristics,
        deviceId: String,
        challengeBytes: ByteArray
    ): IntercomUnlockResult {
        // The status is decrypted against the challenge sent with the request.
        val statusRead = session.readCharacteristic(characteristics.status)
        // deviceId here is the value execute passed from buildingKey.
        val decoded = IntercomCrypto.decryptUnlockStatus(deviceId, challengeBytes, statusRead)
        return UnlockStatusValidator.validateUnlockResult(decoded)
    }

    private suspend fun readChallengeBytes(
        session: IntercomGattSession,
        challengeUuid: BluetoothGattCharacteristic
    ): ByteArray {
        val challengeRead = session.readCharacteristic(challengeUuid)
        // Example: a 12-byte read returns its first 8 bytes, while a 5-byte read throws, which
        // execute turns into a GattRequestTimeout failure.
        if (challengeRead.size < CHALLENGE_LENGTH) {
            throw IllegalArgumentException("Challenge too short")
        }
        return challengeRead.copyOf(CHALLENGE_LENGTH)
    }

    private companion object {
        private const val TAG = "IntercomBleGattUnlockFlow"
        private const val CHALLENGE_LENGTH = 8
        private const val UNLOCK_STATUS_NOTIFY_WAIT_MS = 5000L
        private const val NOTIFICATION_WRITE_TYPE = 2
    }
}
