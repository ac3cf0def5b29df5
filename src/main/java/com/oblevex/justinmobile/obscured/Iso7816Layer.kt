package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.ByteUtils as CrcUtils

import com.oblevex.justinmobile.sdk.hce.JustinHceBase
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

internal class Iso7816Layer(stackVersion: StackVersion?) : HceLayer {

    /* Stack */
    private val engine: HceStackCoordinator

    /* State machine */
    private var stateMachine: Iso7816StateMachine? = null

    private enum class LayerState : State2 {
        SELECTED, MULTI_RECV, PROCESS, MULTI_SEND;

        override fun getName(): String {
            return ""
        }
    }

    private enum class LayerEvent : Event2 {
        onDisconnected, onSelect, onMultiReq, onSimpleReq, onMultiRsp, onSimpleRsp;

        override fun getLabel(): String {
            return ""
        }
    }

    /* Response buffer */
    private var requestBuffer: ByteArray? = null
    private var responseRemainder: ByteArray? = null
    private var packet: ByteArray? = null
    private var expectedLe = -1

    /* Class identifiers */
    private val simpleReqClass: Byte = 0x00
    private val multiReqClass: Byte = 0x10

    /* Instruction identifiers */
    private val multiReqIns = 0xC2.toByte()
    private val getRestIns = 0xC0.toByte()

    /* Constants */
    private val maxResponseSize = 0xC4

    /* Key retriever */
    private val keyRetriever: KeyRetriever?

    /* Logger */
    private val logger: ILogger

    
    /**
     * Transforms input data using the ISO-7816 protocol logic.
     *
     * This function applies the necessary transformations to the input data based on the current state of the ISO-7816 layer.
     * It performs the following steps:
     *
     * - Classifies the request type (e.g., simple request, multi-request, get response request)
     * - Processes the request according to the current state of the layer
     * - Generates an appropriate response based on the request type and state
     * - Handles errors and exceptions
     * - Resets the layer state if necessary
     *
     * @param input The input data to be transformed.
     * @return The transformed data.
     */
    override fun transform(input: ByteArray): ByteArray {
        // Default status is 6F 00 (no precise diagnosis); every caught failure also ends in this
        // status.
        var output = unknownResponse()
        var exit = false
        // The loop runs at most twice: after a final request publishes onSimpleReq, `continue`
        // re-reads the state, now PROCESS, so the same call dispatches the packet and returns its
        // response. Every other path sets exit and leaves after one pass.
        while (!exit) {
            val state: LayerState = stateMachine!!.state as LayerState
            try {
                // Classification runs on every pass, including the PROCESS pass, so malformed
                // input fails before any state is acted on.
                val request: RequestType = classifyRequest(input)
                when (state) {
                    LayerState.SELECTED -> {
                        logger.debug("ISO-7816-4 layer (SELECTED), treating data: " + CrcUtils.toHexString(input))
                        when (request) {
                            RequestType.SIMPLE_REQ -> {
                                logger.debug("ISO-7816-4 layer (SELECTED), got SIMPLE_REQ")
                                // The last byte of a simple request is read as Le. A value of 0 is
                                // rejected, not taken as 256.
                                val lc: Int = input[input.size - 1].toInt() and 0xFF
                                if (lc < 1) {
                                    throw SspException("Invalid Le size!") // SW = 6F, impossible to know what
                                    // to do at this point
                                }
                                // The response chunk size for this exchange is derived from Le and
                                // maxResponseSize, and it stays fixed until resetState.
                                expectedLe = minOf(lc, maxResponseSize)
                                packet = extractData(input)
                                stateMachine!!.publish(LayerEvent.onSimpleReq)
                                // The request is processed right away in the PROCESS state
                                continue
                            }
                            RequestType.MULTI_REQ -> {
                                logger.debug("ISO-7816-4 layer (SELECTED), got MULTI_REQ")
                                // A chained segment carries Lc at offset 4 and data from offset 5,
                                // with no trailing Le.
                                val lc: Int = input[4].toInt() and 0xFF
                                if (lc < 1) {
                                    throw SspException("Invalid Lc size!") // SW = 6F, impossible to know what to
                                    // do at this point
                                }
                                requestBuffer = ByteArray(lc)
                                System.arraycopy(input, 5, requestBuffer, 0, lc)
                                // Each chained segment is acknowledged with 90 00; the stack is
                                // not called until the final unchained segment arrives.
                                output = okResponse()
                                stateMachine!!.publish(LayerEvent.onMultiReq)
                            }
                            RequestType.GET_RESP -> {
                                logger.debug("ISO-7816-4 layer (SELECTED), got GET_RESP")
                                throw SspException("Invalid command!") // SW = 6F, impossible to know what to do
                                // at this point
                            }
                        }
                    }
                    LayerState.MULTI_RECV -> {
                        logger.debug("ISO-7816-4 layer (MULTI_RECV), treating data: " + CrcUtils.toHexString(input))
                        when (request) {
                            // Further chained segments keep the state at MULTI_RECV, since no
                            // event is published; the data only grows.
                            RequestType.MULTI_REQ -> {
                                logger.debug("ISO-7816-4 layer (MULTI_REQ), got MULTI_REQ")
                                val lc: Int = input[4].toInt() and 0xFF
                                if (lc < 1) {
                                    throw SspException("Invalid Lc size!") // SW = 6F, impossible to know what to
                                    // do at this point
                                }
                                val buffer = ByteArray(requestBuffer!!.size + lc)
                                System.arraycopy(requestBuffer, 0, buffer, 0, requestBuffer!!.size)
                                System.arraycopy(input, 5, buffer, requestBuffer!!.size, lc)
                                output = okResponse()
                                requestBuffer = buffer
                            }
                            // An unchained command after chained segments is the last piece. Its
                            // data is appended, and its Le sets the chunk size for the reply.
                            RequestType.SIMPLE_REQ -> {
                                logger.debug("ISO-7816-4 layer (MULTI_WRITE), got MULTI_WRITE")
                                val lc: Int = input[4].toInt() and 0xFF
                                if (lc < 1) {
                                    throw SspException("Invalid Lc size!") // SW = 6F, impossible to know what to
                                    // do at this point
                                }
                                val le: Int = input[input.size - 1].toInt() and 0xFF
                                if (le < 1) {
                                    throw SspException("Invalid Le size!") // SW = 6F, impossible to know what to
                                    // do at this point
                                }
                                expectedLe = minOf(le, maxResponseSize)
                                val fullBuff = ByteArray(requestBuffer!!.size + lc)
                                System.arraycopy(requestBuffer, 0, fullBuff, 0, requestBuffer!!.size)
                                System.arraycopy(input, 5, fullBuff, requestBuffer!!.size, lc)
                                packet = fullBuff
                                // The accumulated buffer is handed over to packet and dropped, so
                                // a later chain starts empty.
                                requestBuffer = null
                                stateMachine!!.publish(LayerEvent.onSimpleReq)
                                // The request is processed right away in the PROCESS state
                                continue
                            }
                            RequestType.GET_RESP -> {
                                logger.debug("ISO-7816-4 layer (MULTI_RECV), got GET_RESP")
                                throw SspException("Invalid command!") // SW = 6F, impossible to know what to do
                                // at this point
                            }
                        }
                    }
                    LayerState.PROCESS -> {
                        logger.debug("ISO-7816-4 layer (PROCESS), treating data: " + CrcUtils.toHexString(input))
                        val response = engine!!.dispatchToStack(packet!!)
                        // Example with expectedLe 196 and a 500-byte response: 196 bytes go out
                        // with 61 FF (304 left, above 255), and the remaining 304 bytes are kept
                        // for MULTI_SEND.
                        if (response.size > expectedLe) {
                            val toSend = ByteArray(expectedLe)
                            System.arraycopy(response, 0, toSend, 0, expectedLe)
                            responseRemainder = ByteArray(response.size - expectedLe)
                            System.arraycopy(response, expectedLe, responseRemainder, 0, response.size - expectedLe)
                            output = appendGetResponse(toSend, response.size - expectedLe)
                            stateMachine!!.publish(LayerEvent.onMultiRsp)
                        } else {
                            output = appendOkStatus(response)
                            stateMachine!!.publish(LayerEvent.onSimpleRsp)
                        }
                        logger.debug("ISO-7816-4 layer (PROCESS), responding data: " + CrcUtils.toHexString(output))
                    }
                    // The request type is not checked here. Any well-formed command returns the
                    // next chunk.
                    LayerState.MULTI_SEND -> {
                        logger.debug("ISO-7816-4 layer (MULTI_SEND), treating data: " + CrcUtils.toHexString(input))
                        // Continuing the example: 196 bytes with 61 6C (108 left). Then 108 bytes
                        // with 90 00, and onSimpleRsp returns the layer to SELECTED.
                        if (responseRemainder!!.size > expectedLe) {
                            val toSend = ByteArray(expectedLe)
                            System.arraycopy(responseRemainder, 0, toSend, 0, expectedLe)
                            val newRemainder = ByteArray(responseRemainder!!.size - expectedLe)
                            System.arraycopy(responseRemainder, expectedLe, newRemainder, 0, responseRemainder!!.size - expectedLe)
                            output = appendGetResponse(toSend, responseRemainder!!.size - expectedLe)
                            responseRemainder = newRemainder
                        } else {
                            output = appendOkStatus(responseRemainder!!)
                            stateMachine!!.publish(LayerEvent.onSimpleRsp)
                        }
                        logger.debug("ISO-7816-4 layer (MULTI_SEND), responding data: " + CrcUtils.toHexString(output))
                    }
                }
            } catch (e: EventViolationException) {
                logger.error("ISO-7816-4 layer, event logic violation: " + e.localizedMessage)
                // Any failure discards the sub-stack session and all buffered request/response
                // data, so the next command must start a fresh exchange.
                engine!!.clearStack()
                resetState()
                output = unknownResponse()
            } catch (e2: SspException) {
                logger.error("ISO-7816-4 layer, runtime exception: " + e2.localizedMessage)
                engine!!.clearStack()
                resetState()
                output = unknownResponse()
            }
            exit = true
        }
        return output
    }

    /**
     * Completes the current process on the sub-stack.
     */
    override fun reset() {
        // Only the sub-stack is told to complete; the layer's own state and buffers are left as
        // they are.
        engine!!.completeProcess()
    }

    /**
     * Generates the appropriate response, adding the GET_REST status byte. If the request size can be
     * represented by a byte, the status byte is the size in hex format. Otherwise, the byte is 0xFF.
     *
     * @param result  The result value.
     * @param rawSize The size of the response.
     * @return The byte array containing the appropriate input, appending the status byte(s).
     */
    private fun appendGetResponse(result: ByteArray, rawSize: Int): ByteArray {
        // SW1 0x61 reports that more response bytes are available. SW2 is the remaining count, or
        // 0xFF when it does not fit in a byte (for example 304 gives FF and 108 gives 6C).
        val status = byteArrayOf(0x61, if (rawSize > maxLeByte) lengthMarker else rawSize.toByte())
        val output = ByteArray(result.size + 2)
        System.arraycopy(result, 0, output, 0, result.size)
        System.arraycopy(status, 0, output, result.size, 2)
        return output
    }

    /**
     * Extracts data from the given ISO-7816-4 packet.
     *
     * @param data The ISO-7816-4 packet
     * @return The extracted data
     * @throws SspException If, for some reason, the data could not be extracted.
     */
    private fun extractData(data: ByteArray): ByteArray {
        // The minimum is a 5-byte header plus at least one data byte. The trailing Le is not
        // checked here.
        if (data.size < 6) {
            throw SspException("Trying to extract data but it's not long enough to have data!")
        }
        val size = data[4].toInt() and 0xFF
        if (size < 1) {
            throw SspException("Trying to extract data but size is invalid!")
        }
        val output = ByteArray(size)
        System.arraycopy(data, 5, output, 0, size)
        return output
    }

    /* Status byte if the resultant response is larger than 0xFF */
    private val lengthMarker: Byte
        /* Status byte if the resultant response is larger than 0xFF */
        get() = 0xFF.toByte()

    /* Maximum value for the Le byte */
    private val maxLeByte: Int
        /* Maximum value for the Le byte */
        get() = 0xFF

    /**
     * Resets layer state to initial status
     */
    private fun resetState() {
        // The state is forced directly rather than published, so this works from any state without
        // an event violation.
        stateMachine!!.state = LayerState.SELECTED
        requestBuffer = null
        responseRemainder = null
        // -1 marks that no Le has been taken for the current exchange.
        expectedLe = -1
    }

    /**
     * Concatenates a SW1SW2 status to the given input
     *
     * @param result The input
     * @return The concatenated result
     */
    private fun appendOkStatus(result: ByteArray): ByteArray {
        val status = byteArrayOf(0x90.toByte(), 0x00.toByte())
        val output = ByteArray(result.size + 2)
        System.arraycopy(result, 0, output, 0, result.size)
        System.arraycopy(status, 0, output, result.size, 2)
        return output
    }

    /**
     * Returns the kind of request that the packet contains, if it's a valid directive. Otherwise, it
     * will throw an exception.
     *
     * @param data The packet to validate
     * @return RequestType enum with the packet kind
     * @throws SspException if the packet is invalid.
     */
    private fun classifyRequest(data: ByteArray): RequestType {
        // Every command needs at least CLA, INS, P1, P2 and the length byte.
        if (data.size < 5) {
            throw SspException("Invalid ISO-7816-4 packet length")
        }
        if (data[0] == simpleReqClass) { // classifyRequest CLA byte
            // INS C0 is GET RESPONSE. It needs P1 = P2 = 0 and a non-zero Le, and its total length
            // is not checked.
            if (data[1] == getRestIns) { // classifyRequest INS byte
                if (data[2].toInt() != 0) { // classifyRequest P1 byte
                    throw SspException("Invalid ISO-7816-4 GET_REST P1 byte")
                }
                if (data[3].toInt() != 0) { // classifyRequest P2 byte
                    throw SspException("Invalid ISO-7816-4 GET_REST P2 byte")
                }
                val le: Int = data[4].toInt() and 0xFF
                if (le < 1) { // classifyRequest Le byte
                    throw SspException("Invalid ISO-7816-4 GET_REST Le byte")
                }
                return RequestType.GET_RESP
            }
            val lc: Int = data[4].toInt() and 0xFF
            if (lc < 1) { // classifyRequest Lc byte
                throw SspException("Invalid ISO-7816-4 SIMPLE_REQ Lc byte")
            }
            // Header (5) + Lc data bytes + Le (1). For example, Lc = 3 requires exactly 9 bytes.
            if (data.size != 6 + lc) { // classifyRequest data size, including CLA, INS, P1, P2, Lc,
                // data, Le
                throw SspException("Unknown ISO-7816-4 command")
            }
            return RequestType.SIMPLE_REQ
        } else if (data[0] == multiReqClass) { // classifyRequest CLA byte
            if (data[1] != multiReqIns) { // classifyRequest INS byte
                throw SspException("Invalid ISO-7816-4 MULTI_REQ INS byte")
            }
            if (data[2].toInt() != 0) { // classifyRequest P1 byte
                throw SspException("Invalid ISO-7816-4 MULTI_REQ P1 byte")
            }
            if (data[3].toInt() != 0) { // classifyRequest P2 byte
                throw SspException("Invalid ISO-7816-4 MULTI_REQ P2 byte")
            }
            val lc: Int = data[4].toInt() and 0xFF
            if (lc < 1) { // classifyRequest Lc byte
                throw SspException("Invalid ISO-7816-4 MULTI_REQ Lc byte")
            }
            if (data.size != 5 + lc) { // classifyRequest data size, including CLA, INS, P1, P2, Lc,
                // data
                throw SspException("Invalid ISO-7816-4 MULTI_REQ packet length")
            }
            return RequestType.MULTI_REQ
        } else {
            throw SspException("Invalid ISO-7816-4 packet")
        }
    }

    private fun buildStateMachine() {
        stateMachine = Iso7816StateMachine()
        // Only the transitions listed here are defined. From SELECTED a chain goes to MULTI_RECV
        // and a single command to PROCESS. PROCESS ends in SELECTED or, for a split response,
        // MULTI_SEND.
        StateMachineBuilder.from(LayerState.SELECTED).transitions(
            StateMachineBuilder.on(LayerEvent.onMultiReq) /* multi */
                .moveTo(LayerState.MULTI_RECV)
                .then(
                    StateMachineBuilder.on(LayerEvent.onSimpleReq) /* multi send */
                        .moveTo(LayerState.PROCESS)
                        .end(),
                    StateMachineBuilder.on(LayerEvent.onDisconnected) /* multi disconnected */
                        .moveTo(LayerState.SELECTED)
                        .end()
                ),
            StateMachineBuilder.on(LayerEvent.onSimpleReq) /* single */
                .moveTo(LayerState.PROCESS)
                .then(
                    StateMachineBuilder.on(LayerEvent.onSimpleRsp) /* process simple */
                        .moveTo(LayerState.SELECTED)
                        .end(),
                    StateMachineBuilder.on(LayerEvent.onMultiRsp) /* process multi */
                        .moveTo(LayerState.MULTI_SEND)
                        .then(
                            StateMachineBuilder.on(LayerEvent.onSimpleRsp) /* next */
                                .moveTo(LayerState.SELECTED)
                                .end(),
                            StateMachineBuilder.on(LayerEvent.onDisconnected) /* disconnected */
                                .moveTo(LayerState.SELECTED)
                                .end()
                        ),
                    StateMachineBuilder.on(LayerEvent.onDisconnected) /* single process disconnected */
                        .moveTo(LayerState.SELECTED)
                        .end()
                )
        ).withExecutor(SerialExecutor()).attachTo(stateMachine!!)
    }

    private fun unknownResponse(): ByteArray {
        return byteArrayOf(0x6F.toByte(), 0x00.toByte())
    }

    private fun okResponse(): ByteArray {
        return byteArrayOf(0x90.toByte(), 0x00.toByte())
    }

    /**
     * Request type enum
     */
    private enum class RequestType {
        GET_RESP, SIMPLE_REQ, MULTI_REQ
    }

    /**
     * Finite state machine for the ISO-7816-4 layer
     */
    private inner class Iso7816StateMachine : Command2()

    /**
     * Cleans up the whole sub-stack and returns the layer to the SELECTED state.
     */
    override fun close() {
        logger.info("ISO-7816-4 layer, performing full-stack cleanUp")
        engine!!.clearStack()
        /**
         * The state moves back to SELECTED without resetState, so the buffered fields keep their
         * values.
         */
        stateMachine!!.state = LayerState.SELECTED
    }

    /**
     * Passes the given level on to the sub-stack
     *
     * @param level The desired error level
     */
    override fun setLevel(level: Int) {
        engine!!.setDefaultErrorCode(level)
    }

    companion object {
        /* Fallback response */
        fun fallbackResponse(): ByteArray {
            return byteArrayOf(0x66.toByte(), 0x00.toByte())
        }
    }

    /**
     * Initializes the layer, its state machine and its sub-stack
     */
    init {
        // The order matters here: the state machine must exist before resetState writes its state
        // at the end.
        logger = LoggerFactory.getLogger(Iso7816Layer::class.java)
        logger.debug("Initializing ISO-7816-4 layer")
        buildStateMachine()
        // The key retriever is read once at construction; a null value, like a null stackVersion,
        // makes construction throw.
        keyRetriever = JustinHceBase.keyRetriever
        engine = HceStackCoordinator(stackVersion!!, keyRetriever!!)
        resetState()
        logger.debug("ISO-7816-4 layer initialized")
    }
}
