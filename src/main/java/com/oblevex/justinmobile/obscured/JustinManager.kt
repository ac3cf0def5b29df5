package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.TagEntry.AccessFlag
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.lang.System.arraycopy

/**
 * Protocol layer that answers single-frame commands against the current DigitalKey. Byte 0 of a
 * request selects the command, and byte 0 of every response is a Status code. A READY/CONNECTED
 * state machine decides which commands are accepted.
 */
internal class JustinManager(private val stateCoordinator: Tag, private val output: KeyProvider) {

    private enum class Command {
        Open,
        Close,
        ReadTag,
        WriteTag
    }

    /**
     * The code is sent as the first byte of every response, so these values form part of the wire
     * format.
     */
    private enum class Status(private val code: Byte) {
        SUCCESS(0x00),
        GENERIC_ERROR(0x01),
        NOT_FOUND(0x02);

        fun getCode(): Byte {
            return code
        }
    }

    /**
     * Stays null until an OPEN parses or the initial key load succeeds. A failed OPEN resets it to
     * null, and CLOSE never clears it.
     */
    private var key: DigitalKey? = null

    // State Machine
    private enum class NfsState : MachineState {
        READY,
        CONNECTED;

        override fun getName(): String = "nfs_state"
    }

    private enum class NfcEvent : Event2 {
        OnOpen,
        OnClose;

        override fun getLabel(): String = "nfc_event"
    }

    /**
     * Only set by a successful OPEN parse or the initial key load. When false, WRITE TAG is
     * refused for every tag other than code10 and code11.
     */
    private var inSession: Boolean = false

    private lateinit var stateMachine: BleStateNode<NfsState, NfcEvent>

    private lateinit var state: ProtocolState
    private inner class ProtocolState : Command2()

    // Logger
    private val logger = LoggerFactory.getLogger(javaClass)

    init {
        logger.debug("Initializing JustIN Mobile Protocol layer")
        initStateMachine()
        logger.debug("JustIN Mobile Protocol layer initialized")
    }

    /**
     *    Reads the raw data of the KeyN tag from the current key
     *
     *    @return The raw data from the tag
     */
    private fun readKeyNValue(): ByteArray {
        // Throws when there is no key and also when the key lacks the code2 tag.
        if(key?.getKeyTag(TagId(OpcodeTable.code2)) == null) {
            throw SspException("Key wasn't initialized")
        }
        val tag = key!!.getKeyTag(TagId(OpcodeTable.code2))
        return tag!!.rawData
    }

    /**
     *    Parses the header in order to identify the Command
     *    @param bs the data which contains the header of a frame
     *    @return The command identified
     */
    private fun parseCommand(bs: ByteArray): Command {
        // An empty or unknown frame throws instead of producing a status response, and this
        // happens before the state is looked at.
        if (bs.isEmpty()) {
            throw SspException("Invalid JustIN Mobile Protocol Command size")
        }

        if (bs[0] == 0x00.toByte()) {
            logger.debug("JustIN Mobile Protocol layer, identified command OPEN for packet: " + bs.toHex())
            return Command.Open
        }

        if (bs[0] == 0x01.toByte()) {
            logger.debug("JustIN Mobile Protocol layer, identified command CLOSE for packet: " + bs.toHex())
            return Command.Close
        }

        if (bs[0] == 0x02.toByte()) {
            logger.debug("JustIN Mobile Protocol layer, identified command READ TAG for packet: " + bs.toHex())
            return Command.ReadTag
        }

        if (bs[0] == 0x03.toByte()) {
            logger.debug("JustIN Mobile Protocol layer, identified command WRITE TAG for packet: " + bs.toHex())
            return Command.WriteTag
        }
        throw SspException("Invalid JustIN Mobile Protocol Command Tag")
    }

    // Command Validations

    /**
     *    Verifies that there is a correct frame and data provided for handling a CLOSE CMD
     *
     *    @param bs The packet received
     *    @return Status
     */
    private fun validateClose(bs: ByteArray): Status {
        // Exactly two bytes, the command and the op result byte that applyCloseResult reads.
        if (bs.size != 2) {
            logger.debug("Invalid CLOSE size")
            return Status.GENERIC_ERROR
        }
        if (bs[0] != 0x01.toByte()) {
            logger.debug("Invalid CLOSE Command value")
            return Status.GENERIC_ERROR
        }
        return Status.SUCCESS
    }

    /**
     *    Verifies that there is a correct frame and data provided for handling a READ TAG CMD
     *
     *    @param bs The packet received
     *    @return Status
     */
    private fun validateReadTag(bs: ByteArray): Status {
        // Exactly two bytes, the command and the tag number.
        if (bs.size != 2) {
            logger.debug("Invalid READ TAG size")
            return Status.GENERIC_ERROR
        }
        if (bs[0] != 0x02.toByte()) {
            logger.debug("Invalid READ TAG Command value")
            return Status.GENERIC_ERROR
        }
        return Status.SUCCESS
    }

    /**
     *    Verifies that there is a correct frame and data provided for handling a WRITE TAG CMD
     *
     *   @param bs The packet received
     *   @return Status
     */
    private fun validateWriteTag(bs: ByteArray): Status {
        // Two bytes at minimum, the command and the tag number. A two-byte frame writes empty
        // data.
        if (bs.size < 2) {
            logger.debug("Invalid WRITE TAG size")
            return Status.GENERIC_ERROR
        }
        if (bs[0] != 0x03.toByte()) {
            logger.debug("Invalid WRITE TAG Command value")
            return Status.GENERIC_ERROR
        }
        return Status.SUCCESS
    }

    /**
     *    Verifies that there is a correct frame and data provided for handling a OPEN CMD
     *
     *   @param bs The packet received
     *   @return Status
     */
    private fun validateOpen(bs: ByteArray): Status {
        // Only the length and the command byte are checked here. The rest of the frame is left to
        // output.parse.
        if (bs.size < 9) {
            logger.debug("Invalid OPEN size")
            return Status.GENERIC_ERROR
        }
        if (bs[0] != 0x00.toByte()) {
            logger.debug("Invalid OPEN Command value")
            return Status.GENERIC_ERROR
        }
        return Status.SUCCESS
    }

    /**
     *    Private method to handle the OPEN request.
     *
     *    @param bs A byte array containing the information of the open command
     *    @return A Status for the requested open command
     */
    private fun processOpen(bs: ByteArray): Status {
        try {
            // Any exception from parsing clears the key and yields NOT_FOUND, and the exception is
            // not propagated.
            val ( first: DigitalKey, second: Boolean) = output.parse(bs) as Pair<DigitalKey, Boolean>

            key = first
            inSession = second

            return Status.SUCCESS
        } catch(e: Exception) {
            logger.debug("Failed processing OPEN Command: " + e.localizedMessage)
            key = null
            return Status.NOT_FOUND
        }
    }

    /**
     *    Method that handles the CLOSE request.
     *
     *    @param bs A byte array containing the information of the close command
     *    @return A Status for the requested close command
     */
    private fun applyCloseResult(bs: ByteArray): Status {
        if (key == null) {
            throw SspException("No key is present")
        }

        // Always true after validateClose, which requires exactly two bytes. Byte 1 is the op
        // result.
        if (bs.size > 1) {
            updateOpResult(bs[0x01])
        }

        return Status.SUCCESS
    }

    /**
     *    Method that handles the read tag request.
     *
     *    @param bs A byte array containing the information of the read tag command
     *    @return The status and the data for the requested read tag command
     */
    private fun readTag(bs: ByteArray, ignoreFlags: Boolean): Pair<Status, ByteArray> {
        if (key == null) {
            throw SspException("No key is present or requested tag is not valid")
        }

        val tagNum = byteArrayOf(bs[0x01])

        return getTagData(TagId(tagNum), ignoreFlags)
    }

    /**
     *    Method that handles the write tag request.
     *
     *    @param bs A byte array containing the information of the write tag command
     *    @return A Status for the requested write tag command
     */
    private fun writeTag(bs: ByteArray, ignoreFlags: Boolean): Status {
        if (key == null) {
            throw SspException("No key is present or requested tag is not valid")
        }
        val tagNum = byteArrayOf(bs[0x01])

        val equivalentTagId = TagId(tagNum)
        // The frame is the command, then the tag, then the data. For example, [03, 05, AA, BB]
        // writes [AA, BB] to tag 05.
        val shiftedData = ByteArray(bs.size - 2)

        arraycopy(bs, 0x02, shiftedData, 0, bs.size - 2)
        return writeTagData(equivalentTagId, shiftedData, ignoreFlags)
    }

    /**
     *    Sets the Op Result byte on the audit tag of the current DigitalKey
     *
     *    @param opResult The operation result code to be applied
     */
    private fun updateOpResult(opResult: Byte) {
        if(key == null) {
            throw SspException(("Key wasn't retrieved on initialization"))
        }
        try {
            val audit = key!!.getKeyTag(TagId(OpcodeTable.code11))
            var auditData = audit?.rawData
            // An empty audit becomes the single op result byte, and otherwise only byte 0 is
            // replaced. A missing audit tag fails on the null and is only logged.
            if(auditData != null && auditData.isEmpty()) {
                audit!!.rawData = byteArrayOf(opResult)
            } else {
                auditData!![0] = opResult
                audit!!.rawData = auditData
            }
            key!!.updateKeyTag(audit!!)

            logger.debug("JustIN Mobile Protocol layer, updateOpResult set as $opResult")
        } catch (e: Exception) {
            logger.error("JustIN Mobile Protocol layer,updateOpResult: " + e.localizedMessage)
        }
    }

    /** Gets a TagNum data from the digital key, from the ByteArray version of a TagNum
     *
     *  @param tagId The tagId containing the request id on a ByteArray
     *  @param ignoreFlags skips the READ_WITHOUT_SECURITY check if set as true
     *
     *  @return The status and the raw data of the found tag
     */
    private fun getTagData(tagId: TagId, ignoreFlags: Boolean): Pair<Status, ByteArray> {
        if (key == null) {
            throw SspException("Key wasn't initialized")
        }

        logger.debug("JustIN Mobile Protocol layer (getTagData)")
        val tag = key!!.getKeyTag(tagId) ?: run {
            logger.debug("JustIN Mobile Protocol layer (getTagData): Tag doesn't exist in key")
            return Pair(Status.NOT_FOUND, byteArrayOf(0))
        }

        // Secured tags are returned without any flag check on read, while writeTagData always
        // refuses them.
        if (tag.isSecured) {
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Sending ${tag.rawDataEncoded}")
            return Pair(Status.SUCCESS, tag.rawData)
        }

        // A tag without READABLE reports NOT_FOUND. A tag missing READ_WITHOUT_SECURITY reports
        // GENERIC_ERROR unless ignoreFlags is set.
        if(!tag.flags!!.contains(AccessFlag.READABLE)) {
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Tag not readable")
            return Pair(Status.NOT_FOUND, byteArrayOf(0))
        }

        if(!ignoreFlags && !tag.flags.contains(AccessFlag.READ_WITHOUT_SECURITY)) {
            logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): READ_WITHOUT_SECURITY flag missing while not in a session")
            return Pair(Status.GENERIC_ERROR, byteArrayOf(0))
        }

        logger.debug("JustIN Mobile Protocol layer (getTagData - ${tag.identifier.bytes.toHex()}): Sending ${tag.rawDataEncoded}")
        return Pair(Status.SUCCESS, tag.rawData)
    }

    /**
     *   Sets the Tag data provided into the TagNum requested, from a ByteArray version of the TagNum.
     *
     * @param tagId The TagId of the requested ID (TAG)
     * @param tagData The desired data to be set to the Tag
     *
     * @return A Status according to the operations result got
     */
    private fun writeTagData(tagId: TagId, tagData: ByteArray, ignoreFlags: Boolean): Status {
        if (key == null) {
            throw SspException("Key wasn't retrieved on initialization")
        }
        logger.debug("JustIN Mobile Protocol layer (writeTagData)")

        var tag = key!!.getKeyTag(tagId) ?: run {
            logger.debug("JustIN Mobile Protocol layer (writeTagData): Invalid tagNum code")
            return Status.NOT_FOUND
        }

        if (tag.isSecured) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Forbidden")
            return  Status.GENERIC_ERROR
        }

        if(!tag.flags!!.contains(AccessFlag.WRITABLE)) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Tag not writable")
            return Status.NOT_FOUND
        }

        if(!ignoreFlags && !tag.flags.contains(AccessFlag.WRITE_WITHOUT_SECURITY)) {
            logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): WRITE_WITHOUT_SECURITY flag missing while not in a session")
            return Status.GENERIC_ERROR
        }

        // An audit write returns here before the session check, so it is accepted outside a
        // session. Audit data that AuditTrail rejects yields GENERIC_ERROR.
        if (tag.identifier == TagId(OpcodeTable.code11)) {
            try {
                AuditTrail(tagData)
            } catch (e: Exception) {
                logger.error("JustIN Mobile Protocol layer, updateAudit: " + e.localizedMessage)
                return Status.GENERIC_ERROR
            }
            updateAudit(tagData)
            return Status.SUCCESS
        }
        else {
            // Outside a session only the legacy audit tag (code10) can be written past this point.
            if(!inSession && tagId !=  TagId(OpcodeTable.code10)) {
                logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): R/W operation not enabled")
                return Status.NOT_FOUND
            }
        }

        logger.debug("JustIN Mobile Protocol layer (writeTagData - ${tag.identifier.bytes.toHex()}): Got ${tagData.toHex()}")

        when(tag.identifier) {
            TagId(OpcodeTable.code10) -> {
                updateLegacyAudit(tagData)
            }
            TagId(OpcodeTable.code11) -> {
                updateAudit(tagData)
            }
            else -> {
                tag.rawData = tagData
                key!!.updateKeyTag(tag)
            }
        }
        return Status.SUCCESS
    }

    /** Method that builds a response from a status and its data; the data is only added on SUCCESS
     *
     * @param getTagResponse The status and the data of the response
     *
     * @return The JustIN Mobile Protocol response packet
     */
    private fun pairToResponse(getTagResponse: Pair<Status, ByteArray>): ByteArray {
        // For example, (SUCCESS, [AA, BB]) becomes [00, AA, BB] and (NOT_FOUND, anything) becomes
        // [02].
        val header = byteArrayOf(getTagResponse.first.getCode())

        if (getTagResponse.first != Status.SUCCESS) {
            return header
        }

        val response = ByteArray(getTagResponse.second.size + 1)
        arraycopy(header, 0x00, response, 0x00, 1)
        arraycopy(getTagResponse.second, 0x00, response, 0x01, getTagResponse.second.size)
        return response
    }

    /** Method that builds the response for a Write Tag request
     *
     * @param status The Response from the written Tag
     *
     * @return The JustIN Mobile Protocol Write Tag response packet
     */
    private fun writeResponse(status: Status): ByteArray {
        return byteArrayOf(status.getCode())
    }

    /** Method that builds the response for a Close request
     *
     * @param status The Response from the closed Tag
     *
     * @return The JustIN Mobile Protocol Close response packet
     */
    private fun closeResponse(status: Status): ByteArray {
        return byteArrayOf(status.getCode())
    }

    /** Method that builds the response for an Open request
     *
     * @param status The Response from the opened Tag
     *
     * @return The JustIN Mobile Protocol Open response packet
     */
    private fun openResponse(status: Status): ByteArray {
        return byteArrayOf(status.getCode())
    }

    /**
     *    Stores a 29 byte legacy audit (13 bytes of last operation, 16 bytes of last entry)
     *    as TLVs in the audit tag, keeping its current op result byte
     */
    private fun updateLegacyAudit(tagData: ByteArray) {
        if(key == null) {
            throw SspException(("Key wasn't retrieved on initialization"))
        }

        // A wrong size throws past the try below and reaches the caller. Failures inside the try
        // are only logged.
        if(tagData.size != 29) {
            throw SspException("Invalid legacy audit size")
        }

        try {
            val audit = key!!.getKeyTag(TagId(OpcodeTable.code11))!!
            val auditData = audit.rawData

            // Bytes 0 to 12 become TLV type 2 and bytes 13 to 28 become TLV type 1, in that order.
            val lastOperationTlvBytes = ByteArray(13)
            arraycopy(tagData, 0, lastOperationTlvBytes, 0, 13)
            val lastOperationTlv = Tlv(2, lastOperationTlvBytes)

            val lastEntryTlvBytes = ByteArray(16)
            arraycopy(tagData, 13, lastEntryTlvBytes, 0, 16)
            val lastEntryTlv = Tlv(1, lastEntryTlvBytes)

            val list = arrayListOf(lastOperationTlv, lastEntryTlv)

            // The existing op result byte is carried over, or 0 if the audit was empty, and placed
            // in front of the TLV bytes.
            val result = if (auditData.isNotEmpty()) auditData[0] else 0x00.toByte()

            audit.rawData = AuditTrail(prependByte(result, list.listToBytes())).rawData
            key!!.updateKeyTag(audit)
        } catch (e: Exception) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: " + e.localizedMessage)
        }
    }

    /**
     *    Replaces the audit tag data with the provided audit and op result data
     */
    private fun updateAudit(tagData: ByteArray) {
        if(key == null) {
            throw SspException(("Key wasn't retrieved on initialization"))
        }

        // This check sits outside the try, so empty data throws to the caller instead of being
        // logged.
        if(tagData.isEmpty()) {
            throw SspException("Invalid audit and opResult size")
        }
        try {
            val audit = key!!.getKeyTag(TagId(OpcodeTable.code11))
            val newAudit = AuditTrail(tagData)
            audit!!.rawData = newAudit.rawData
            key!!.updateKeyTag(audit)
        } catch (e: Exception) {
            logger.error("JustIN Mobile Protocol layer, updateAudit: " + e.localizedMessage)
        }
    }

    /** Method to get the currently obtained key information
     *
     * @return If available, the KeyN value contained in the current key
     */
    fun getKeyN(): ByteArray {
        if(key == null) {
            throw SspException("No key selected, cannot provide kN")
        }
        return readKeyNValue()
    }

    /**
     *    Method to process the incoming data packet
     *
     *   @param input Data packet to be processed
     *
     *   @return The REsponse to the input Data packet
     */
    fun processCommand(input: ByteArray, forceWithoutSecurity: Boolean): ByteArray {
        logger.debug("JustIN Mobile Protocol layer, identifying command for packet: " + input.toHex())
        val command = parseCommand(input)
        // This local shadows the field of the same name. The state machine is driven with
        // this.state.
        val state: NfsState = state.getState() as NfsState

        return try {
            when (state) {
                NfsState.READY -> {
                    when (command) {
                        Command.Open -> {
                            logger.debug("JustIN Mobile Protocol layer, treating OPEN command: " + input.toHex())
                            val validationStatus = validateOpen(input)

                            val response = if(validationStatus == Status.SUCCESS) {
                                openResponse(processOpen(input))
                            } else {
                                // A failed validation is not SUCCESS, so the response is the
                                // status byte alone.
                                pairToResponse(Pair(validationStatus, ByteArray(0)))
                            }

                            logger.debug("JustIN Mobile Protocol layer, responding to OPEN command: " + response.toHex())
                            // Fired only on SUCCESS, so a rejected or unparsable OPEN stays in
                            // READY.
                            if (response[0] == Status.SUCCESS.getCode()) {
                                stateMachine.notifyEvent(NfcEvent.OnOpen, this.state)
                            }
                            response
                        }
                        else -> {
                            logger.debug("JustIN Mobile Protocol layer, received something aside from OPEN when READY")
                            // Only OPEN is accepted while READY. Anything else is rejected and the
                            // state does not change.
                            openResponse(Status.GENERIC_ERROR)
                        }
                    }
                }
                NfsState.CONNECTED -> {
                    when (command) {
                        Command.Open -> {
                            // A repeated OPEN is refused and the current key and session are kept.
                            openResponse(Status.GENERIC_ERROR)
                        }
                        Command.Close -> {
                            logger.debug("JustIN Mobile Protocol layer, treating CLOSE command: " + input.toHex())
                            val validationStatus = validateClose(input)
                            val response = if(validationStatus == Status.SUCCESS) {
                                closeResponse(applyCloseResult(input))
                            } else {
                                closeResponse(validationStatus)
                            }

                            logger.debug("JustIN Mobile Protocol layer, responding to CLOSE command: " + response.toHex())
                            // Fired even when validation failed, so any CLOSE frame returns to
                            // READY.
                            stateMachine.notifyEvent(NfcEvent.OnClose, this.state)
                            response
                        }
                        Command.ReadTag -> {
                            logger.debug("JustIN Mobile Protocol layer, treating READ TAG command: " + input.toHex())
                            val validationStatus = validateReadTag(input)
                            val response = if (validationStatus == Status.SUCCESS) {
                                // forceWithoutSecurity becomes ignoreFlags, which skips the
                                // READ_WITHOUT_SECURITY check but not READABLE.
                                pairToResponse(readTag(input, forceWithoutSecurity))
                            } else {
                                pairToResponse(Pair(validationStatus, byteArrayOf(0x00)))
                            }

                            logger.debug("JustIN Mobile Protocol layer, responding to READ TAG command: " + response.toHex())
                            response
                        }
                        Command.WriteTag -> {
                            logger.debug("JustIN Mobile Protocol layer, treating WRITE TAG command: " + input.toHex())
                            val validationStatus = validateWriteTag(input)
                            val response = if (validationStatus == Status.SUCCESS) {
                                writeResponse(writeTag(input, forceWithoutSecurity))
                            } else {
                                writeResponse(validationStatus)
                            }

                            logger.debug("JustIN Mobile Protocol layer, responding to WRITE TAG command: " + response.toHex())
                            response
                        }
                    }
                }
            }
        } catch (e: EventViolationException) {
            logger.error("Invalid event, logic violation: " + e.localizedMessage)
            throw SspException(("${e.localizedMessage}"))
        }
    }

    /**
     *    Initializes the State Machine to keep track of state change and control event availability.
     */
    private fun initStateMachine() {
        // Basic flow for ByJustIN Mobile Protocol
        stateMachine = StateMachineBuilder.from(NfsState.READY)
            .transitions(
                StateMachineBuilder.on(NfcEvent.OnOpen).moveTo(NfsState.CONNECTED).then(
                    StateMachineBuilder.on(NfcEvent.OnClose).moveTo(NfsState.READY).end()))
            .build(StateMachineListener())

        // processCommand reads the current state back through this object, so it must exist before
        // start.
        state = ProtocolState()

        stateMachine.start(state)

        if (stateCoordinator !is HceStackCoordinator) {
            // Only put in session by default, if this layer is initialized by the Mobile Coordinator, otherwise get back at an OPEN request
            stateMachine.notifyEvent(NfcEvent.OnOpen, state)
            // The state is already CONNECTED at this point. If loading fails, it stays CONNECTED
            // with a null key and inSession false.
            try {
                key = output.getKey()
                inSession = true
            } catch(ex: Exception) {
                logger.debug("Failed retrieving Key: " + ex.localizedMessage)
                key = null
            }
        }
    }

    companion object
}
