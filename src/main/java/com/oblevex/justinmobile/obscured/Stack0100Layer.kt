/*
 * Chains a JustinManager, built from the coordinator and the output, into an SspProtocol when the
 * layer is constructed. process hands each input array to that SspProtocol and returns its bytes
 * unchanged.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

/**
 * Implementation of the JustinStack0100 protocol layer.
 */
open class Stack0100Layer(coordinator: Tag, output: KeyProvider) {
    private val logger: ILogger = LoggerFactory.getLogger(
        Stack0100Layer::class.java
    )
    private val frameLayer: JustinManager
    private val codec: SspProtocol

    init {
        logger.debug("Initializing JustinStack0100 layer")
        frameLayer = JustinManager(coordinator, output)
        codec = SspProtocol(frameLayer)
        logger.debug("JustinStack0100 layer initialized")
    }

    /**
     * The method is open, so a subclass can replace how the bytes are handled.
     */
    open fun process(input: ByteArray): ByteArray {
        return codec.process(input)
    }
}
