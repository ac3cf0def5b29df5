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
import fp.g_2
import flow.core.a_2
import kotlinx.coroutines.flow.d
import kotlinx.coroutines.n0_2

/**
 * Access-code encoding looks the lock up by id through lockProvider, while registerBadge and
 * blockCards receive the UniteLock directly.
 */
class RfidUnlockService(
    private val rfidAuthenticator: RfidCardCoder,
    private val lockProvider: LockProvider
) : RfidCardFlows {

    // Encodes the access code and runs the card encoding for the given lock; an encoding failure is logged and returned.
    private suspend fun unlockWithAccessCode(
        lockId: String,
        accessCode: String,
        cardType: RFIDCardType,
        producerScope: g_2<Any?>,
    ): Result<Any?> {
        // A failed encode is logged and returned at once, so the lock lookup and card encoding
        // never run for an access code that cannot be encoded.
        val encoder = accessCode
            .runCatching {
                CardEncoder(accessCode, cardType).encode()
            }
            .onFailure { lt.a_2.a.b("DecodedUniteRFIDAccessCodeId failed, error: $it") }
            .getOrElse { return Result.failure(it) }
        // The cast to UniteLock sits outside runCatching, so a lock of another type throws rather
        // than coming back as a failed Result.
        return n0_2.g(
            EncodeCardLambda(
                cardType, lockProvider.getLock(lockId) as UniteLock,
                deviceId = lockId,
                cardEncoder = encoder,
                producerScope = producerScope,
            )
        )
    }

    override fun registerBadge(
        device: UniteLock,
        badgeId: String,
        badgeUnitId: List<String>?,
        siteId: String,
        moduleId: String?,
        moduleType: String?,
        supportedCardTypes: List<String>?,
        primaryCardSecret: String?,
        privateCardId: String?,
        defaultCardPassword: String?,
        alloyCardData: List<Any?>?,
        alloyCardGroupId: String?,
    ): a_2<Any?> {
        // Arguments are matched by name, not position; for example moduleId feeds contact_name and
        // badgeUnitId feeds card_secret, so renaming either side changes what the coroutine
        // receives.
        return d.h(
            RfidCardEncodingCoroutine(
                rfidUnlockService = this,
                badgeID = badgeId,
                contact_name = moduleId,
                contact_email = moduleType,
                card_secret = badgeUnitId,
                supportedCardTypes = supportedCardTypes,
                card_manufacturers = primaryCardSecret,
                card_type = privateCardId,
                default_cbc_key = defaultCardPassword,
                card_data = alloyCardData,
                value = alloyCardGroupId,
                siteId = siteId,
                device = device,
            )
        )
    }

    override fun blockCards(device: UniteLock, blockCards: List<String>, reference: String?): a_2<Any?> {
        // The block list and reference are handed over unchanged; an empty list is passed on as
        // is.
        return d.h(
            BlockListEncodeLambda(
                rfidUnlockService = this,
                blockCards = blockCards,
                reference = reference,
                device = device
            )
        )
    }
}
