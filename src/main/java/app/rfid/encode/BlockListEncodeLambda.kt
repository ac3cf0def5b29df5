/*
 * Drives the encoding of a block-list card as ordered steps reported on a producer. It sends
 * STARTING, has the authenticator encode the block list for the optional card id, and hands the
 * resulting card list and the lock's id to the unlock service. It then confirms the block list and
 * sends COMPLETION. Any failure ends the sequence and is sent as a failed Result before the
 * producer is closed.
 */
package app.rfid.encode

import app.blockcard.BlockCard
import app.blockcard.EncodeBlockListResponse
import app.error2.ErrorMapper
import app.rfid3.RfidUnlockService
import app.jalnoto.Lock2
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDCardType
import com.assaabloy.smartdevicekit.shared.entities.shares.rfid.RFIDEncodingStep
import kotlinx.coroutines.channels.ProducerScope
import logging.Logger2

class BlockListEncodeLambda(
    private val service: RfidUnlockService,
    private val blocklist: List<BlockCard>,
    private val cardId: String?,
    private val card: Lock2,
) {
    suspend operator fun invoke(producer: ProducerScope<Result<RFIDEncodingStep>>) {
        runCatching {
            // 1. 开始编码blocklist
            producer.send(Result.success(RFIDEncodingStep.STARTING))
            val blocklistResult: EncodeBlockListResponse =
                service.rfidAuthenticator.encodeBlocklist(blocklist, cardId).getOrThrow()
            // A null card list becomes empty here instead of failing.
            val accessCode = blocklistResult.cardList.orEmpty()

            // 2. 用卡片id解锁access code
            val oldAccessCode = card.id
            service.unlockAccessCode(oldAccessCode, accessCode, RFIDCardType.RFID_BLOCK_LIST_CARD, producer)
                .onFailure {
                    Logger2.e("Encode Block List RFID card error: ${it.message}")
                    throw ErrorMapper.toDKError(it)
                }.getOrThrow()

            // 3. 确认blocklist卡
            producer.send(Result.success(RFIDEncodingStep.ADDING_CREDENTIAL))
            service.rfidAuthenticator.confirmBlocklistCard(blocklist)
                .onFailure {
                    Logger2.e("Encode Block List RFID card error: ${it.message}")
                    throw ErrorMapper.toDKError(it)
                }.getOrThrow()

            // 4. 结束
            producer.send(Result.success(RFIDEncodingStep.COMPLETION))
            Logger2.i("Encode Block List RFID Card successfully: ${card.id}")
        }.onFailure {
            producer.channel.send(Result.failure(it))
        }
        producer.close()
    }
}
