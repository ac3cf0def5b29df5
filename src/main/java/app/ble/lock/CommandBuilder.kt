/*
 * Builds the byte frames sent to the lock, each laid out as a command-code byte, then a length
 * byte, then a payload. Handshake frames come back as plain bytes, while card-encoding frames are
 * encrypted for the device with the builder's MessageCrypto. Card data is split into 220-byte
 * chunks and returned as a list of deferred lambdas: one per chunk, then a final signature
 * command. Nothing is encrypted until a caller invokes each lambda, in the order the caller
 * chooses. The Alt path differs only in the chunk's data-type value.
 */
package app.ble.lock

import accesscode.EncodeDataType
import accesscode.EncodeDataTypeAlt
import accesscode.EncodedCardChunk
import codec.HexCodec
import codec.longToBytes
import codec.shortToBytes
import commands.AuthCommandBuilder
import commands.ChannelCommandBuilder
import commands.CommandRequest
import commands.EncodeCardRequest
import commands.EncodeCommandBuilder
import app.crypto.MessageCrypto
import logging.Logger2
import protocol.CommandCode.EncodeCard
import protocol.CommandCode.LockAuthenticated
import protocol.CommandCode.OpenSecureChannel
import protocol.CommandCode.RequestCert
import protocol.CommandCode.RequestChallenge
import protocol.CommandCode.SendChallenge
import protocol.CommandCode.SendSignature

class CommandBuilder(private val secureChannelEncryptor: MessageCrypto) : AuthCommandBuilder, ChannelCommandBuilder, EncodeCommandBuilder, CommandBuildable, ble.auth.CommandBuilder {
    /** The secure channel's cipher, under the name that the page writer and the latch command use. */
    internal val encryptor: MessageCrypto get() = secureChannelEncryptor


    /** The command's frame, encrypted for the lock's secure channel. */
    override fun encryptedCommand(deviceId: String, command: CommandRequest): ByteArray =
        secureChannelEncryptor.encrypt(deviceId, command.encode())

    /**
     * The base64 answer is decoded and framed with its byte count; toByte keeps only the low 8
     * bits, so a 300-byte answer would carry length 44.
     */
    override fun sendSignature(answer: String): ByteArray =
        HexCodec.base64ToBytes(answer).run {
            byteArrayOf(SendSignature.code) + this.size.toByte() + this
        }


    override fun sendChallenge(challenge: String): ByteArray =
        HexCodec.base64ToBytes(challenge).run {
            byteArrayOf(SendChallenge.code) + this.size.toByte() + this
        }

    /**
     * Frames with no payload are two bytes long: the command code followed by a zero length.
     */
    override fun requestCert(): ByteArray =
        byteArrayOf(RequestCert.code) + 0.toByte() + ByteArray(0)

    override fun lockAuthenticated(): ByteArray =
        byteArrayOf(LockAuthenticated.code) + 0.toByte() + ByteArray(0)

    override fun requestChallenge(): ByteArray =
        byteArrayOf(RequestChallenge.code) + 0.toByte() + ByteArray(0)

    /**
     * Needs cmdCount of at least 1 and data.size of at least (cmdCount - 1) * 220, or copyOfRange
     * throws. For example, 500 bytes with cmdCount 3 gives chunks of 220, 220 and 60 bytes at
     * offsets 0, 220 and 440, then the signature lambda, so four entries in all.
     */
    override fun createEncodeCardCommands(
        deviceId: String,
        data: ByteArray,
        digitalSignature: String,
        cmdCount: Int
    ): ArrayList<(() -> ByteArray)> {
        val maxChunkSize: Int = 220

        val cmdList = ArrayList<(() -> ByteArray)>()
        var i = 0
        do {
            Logger2.verbose("Create command for offset:$i and count: $cmdCount")
            // The last chunk takes all remaining bytes
            val chunkData = if(i == cmdCount - 1)
                // So if cmdCount is too small for the data, this last chunk can be longer than 220
                // bytes.
                data.copyOfRange(i * maxChunkSize, data.size)
            else
                data.copyOfRange(i * maxChunkSize, (i + 1) * maxChunkSize)
            val encodedChunk = EncodedCardChunk(
                encodeDataType = EncodeDataType.CARD_DATA,
                offset = i * maxChunkSize,
                encodingCardData = chunkData
            )
            // encodedChunk is a new val on each pass, so every lambda keeps its own chunk;
            // encryption happens only when the lambda is invoked.
            cmdList.add { buildEncodeCardChunk(this, deviceId, encodedChunk) }
        } while (++i <= cmdCount - 1)

        val encodeCardRequest = EncodeCardRequest(digitalSignature)
        cmdList.add { encryptSignature(this, deviceId, encodeCardRequest) }
        return cmdList
    }

    /**
     * The payload is the value's longToBytes output followed by the byte 2, and the payload's size
     * becomes the length byte; this frame is not encrypted.
     */
    override fun buildOpenSecureChannel(deviceId: String, value: Long): ByteArray {
        val valueBytes: ByteArray = value.longToBytes()
        val defaultByte: Byte = 2

        return (valueBytes + defaultByte).run {
            byteArrayOf(OpenSecureChannel.code) + size.toByte() + this
        }
    }

    /**
     * Same chunking, bounds and output order as createEncodeCardCommands; only the chunk's
     * encodeDataType comes from EncodeDataTypeAlt.
     */
    fun createEncodeCardCommandsAlt(
        deviceId: String,
        data: ByteArray,
        digitalSignature: String,
        cmdCount: Int
    ): ArrayList<(() -> ByteArray)> {
        val maxChunkSize: Int = 220

        val cmdList = ArrayList<(() -> ByteArray)>()
        var i = 0
        do {
            Logger2.verbose("Create command for offset:$i and count: $cmdCount")
            // The last chunk takes all remaining bytes
            val chunkData = if(i == cmdCount - 1)
                data.copyOfRange(i * maxChunkSize, data.size)
            else
                data.copyOfRange(i * maxChunkSize, (i + 1) * maxChunkSize)

            val encodedChunk = EncodedCardChunk(
                encodeDataType = EncodeDataTypeAlt.CARD_DATA,
                offset = i * maxChunkSize,
                encodingCardData = chunkData
            )
            cmdList.add { buildEncodeCardChunkAlt(this, deviceId, encodedChunk) }
        } while (++i <= cmdCount - 1)

        val encodeCardRequest = EncodeCardRequest(digitalSignature)
        cmdList.add { encryptSignatureAlt(this, deviceId, encodeCardRequest) }
        return cmdList
    }

    /**
     * Companion helpers have no instance, so each takes the builder to reach its private
     * secureChannelEncryptor.
     */
    private companion object {
        fun buildEncodeCardChunk(
            builder: CommandBuilder,
            deviceId: String,
            encodedChunk: EncodedCardChunk
        ): ByteArray =
            ByteArray(0).run {
                // Chunk payload is a zero byte, the data-type code, the offset from shortToBytes
                // and the chunk bytes. It is then framed with EncodeCard and its length before
                // encryption.
                this +
                        byteArrayOf(0) +
                        encodedChunk.encodeDataType.code +
                        encodedChunk.offset.shortToBytes() +
                        encodedChunk.encodingCardData
            }.run {
                builder.secureChannelEncryptor.encrypt(
                    deviceId = deviceId,
                    data = byteArrayOf(EncodeCard.code) + (size.toByte()) + this
                )
            }

        /**
         * The signature command is encrypted from EncodeCardRequest's own encoding, with no code
         * or length byte added here.
         */
        fun encryptSignature(
            builder: CommandBuilder,
            deviceId: String,
            encodeCardRequest: EncodeCardRequest
        ): ByteArray =
            builder.secureChannelEncryptor.encrypt(
                deviceId = deviceId,
                data = encodeCardRequest.encode()
            )

        /**
         * Builds the same bytes as buildEncodeCardChunk; only the data type carried by the chunk
         * it is given can differ.
         */
        fun buildEncodeCardChunkAlt(
            builder: CommandBuilder,
            deviceId: String,
            encodedChunk: EncodedCardChunk
        ): ByteArray =
            ByteArray(0).run {
                this +
                        byteArrayOf(0) +
                        encodedChunk.encodeDataType.code +
                        encodedChunk.offset.shortToBytes() +
                        encodedChunk.encodingCardData
            }.run {
                builder.secureChannelEncryptor.encrypt(
                    deviceId = deviceId,
                    data = byteArrayOf(EncodeCard.code) +
                            (size.toByte()) +
                            this
                )
            }

        fun encryptSignatureAlt(
            builder: CommandBuilder,
            deviceId: String,
            encodeCardRequest: EncodeCardRequest
        ): ByteArray =
            builder.secureChannelEncryptor.encrypt(
                deviceId = deviceId,
                data = encodeCardRequest.encode()
            )
    }
}
