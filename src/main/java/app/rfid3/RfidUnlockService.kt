/*
 * Runs RFID card work as coroutine steps that report RFIDEncodingStep results. unlockAccessCode
 * turns an access code into card data with CardEncoder. It then runs EncodeCardLambda against the
 * looked-up lock, sending steps to the caller's producer scope. The two flow methods build cold
 * channel flows that hand this service, the lock and their inputs to RfidCardEncodingCoroutine or
 * BlockListEncodeLambda. That work starts only when a collector subscribes.
 */
package app.rfid3

import com.assaabloy.smartdevicekit.shared.entities.locks.unite.UniteLock
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import app.rfid.encode.BlockListEncodeLambda
import app.rfid.encode.EncodeCardLambda
import app.rfid.encode.RfidCardEncodingCoroutine
import app.rfid2.RfidCardCoder
import app.rfid2.RfidCardFlows
import app.ble.lock.CardEncoder
import app.locks.LockProvider
import app.blockcard.BlockCard
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.coroutineScope
import logging.Logger2

/**
 * Access-code encoding looks the lock up by id through lockProvider, while encodeRFIDCardFlow and
 * encodeBlocklistFlow receive the UniteLock directly.
 */
class RfidUnlockService(
    internal val rfidAuthenticator: RfidCardCoder,
    private val lockProvider: LockProvider
) : RfidCardFlows {

    // Encodes the access code and runs the card encoding for the given lock; an encoding failure is logged and returned.
    internal suspend fun unlockAccessCode(
        lockId: String,
        accessCode: String,
        cardType: RFIDCardType,
        producerScope: ProducerScope<Result<RFIDEncodingStep>>,
    ): Result<Pair<String, String>> {
        // Any exception from building or running CardEncoder is caught here; getOrElse returns
        // that failure from the whole function at once, so a bad code never reaches the lock
        // lookup.
        val encoder = accessCode
            .runCatching {
                CardEncoder(accessCode, cardType).encode()
            }
            .onFailure { Logger2.e("DecodedUniteRFIDAccessCodeId failed, error: $it") }
            .getOrElse { return Result.failure(it) }
        // coroutineScope suspends until EncodeCardLambda and any coroutines it launches in this
        // scope finish, and its value becomes this function's result; a failing child cancels the
        // scope and the exception propagates.
        return coroutineScope {
            // The cast to UniteLock sits outside runCatching, so a lock of another type throws
            // instead of returning a failure; the lock id is also passed as cardId.
            EncodeCardLambda(
                cardType, lockProvider.getLock(lockId) as UniteLock,
                cardId = lockId,
                cardData = encoder,
                channel = producerScope,
            )(this)
        }
    }

    /**
     * Nothing runs at call time: each collection of the returned flow starts a fresh encoding.
     */
    override fun encodeRFIDCardFlow(
        lock2: Lock2,
        badgeId: String,
        accessIds: List<String>?,
        siteId: String,
        cardName: String?,
        email: String?,
        locks: List<String>?,
        startTime: String?,
        repeatEndTime: String?,
        expireTime: String?,
        repeatDays: List<String>?,
        repeatStartTime: String?,
    ): Flow<Result<RFIDEncodingStep>> {
        // The coroutine's fields are the card coder's arguments in its order; absent values go
        // to the cloud empty.
        return channelFlow {
            // The flow completes once invoke returns and every coroutine launched in this
            // channelFlow has finished.
            RfidCardEncodingCoroutine(
                this@RfidUnlockService,
                siteId,
                email,
                cardName,
                badgeId,
                accessIds.orEmpty(),
                locks.orEmpty(),
                startTime.orEmpty(),
                repeatEndTime.orEmpty(),
                expireTime.orEmpty(),
                repeatDays.orEmpty(),
                repeatStartTime.orEmpty(),
                lock2,
            ).run { invoke() }
        }
    }

    /**
     * The badge list and the nullable central card id pass through unchanged; a null id is not
     * replaced here.
     */
    override fun encodeBlocklistFlow(lock2: Lock2, list: List<BlockCard>, centralCardBadgeId: String?): Flow<Result<RFIDEncodingStep>> {
        return channelFlow {
            // Unlike card encoding, the blocklist step receives the channelFlow's producer scope
            // directly as its argument.
            BlockListEncodeLambda(this@RfidUnlockService, list, centralCardBadgeId, lock2)(this)
        }
    }
}
