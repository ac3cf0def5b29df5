/*
 * Coordinates one HCE key exchange: the constructor builds a Stack0100Layer for stack versions
 * 0100 and 0200, and dispatchToStack forwards input to it. parse turns a command payload into
 * retrieval parameters, fetches the DigitalKey through the KeyRetriever and records its hex form.
 * completeProcess later reports the outcome to JustinHceBase.resultCallback, and it reaches the
 * callback only after parse has stored a key and parameters. The key, the parameters and the hex
 * snapshot are the state shared between these calls.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.sdk.common.DigitalKeyRetrieveParams
import com.oblevex.justinmobile.sdk.common.OpResult
import com.oblevex.justinmobile.sdk.hce.JustinHceBase
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory

internal open class HceStackCoordinator(private val stackVersion: StackVersion, private val keyRetriever: KeyRetriever) :
    KeyProvider, Tag {
    private val logger: ILogger = LoggerFactory.getLogger(HceStackCoordinator::class.java)

    /**
     * Stays null for STACK_UNKNOWN or after clearStack, in which case dispatchToStack throws
     * SspException.
     */
    private var stack: Stack0100Layer? = null
    private var digitalKey: DigitalKey? = null
    private var retrieveParams: DigitalKeyRetrieveParams? = null
    /**
     * Hex of the key as retrieved; deliverResult compares it, ignoring case, with the key's
     * current hex to see whether the key changed since parse.
     */
    private var keyHexData: String? = null
    private var defaultErrorCode = 400

    override fun getKey(): DigitalKey {
        throw UnsupportedOperationException("This version only supports rw keys")
    }

    /**
     * Establishes the default NFC error code to be delivered to the user when invoking
     * the callback, when we have no audit data from the digital key.
     *
     * @param code The error code to be delivered.
     */
    open fun setDefaultErrorCode(code: Int) {
        defaultErrorCode = code
    }

    init {
        logger.debug("Initializing HceStackCoordinator layer")
        when (stackVersion) {
            StackVersion.STACK_0100, StackVersion.STACK_0200 -> {
                // The coordinator fills both constructor arguments, since it implements
                // KeyProvider and Tag.
                stack = Stack0100Layer(this, this)
                logger.debug("HceStackCoordinator booting JustIN Mobile Protocol v1")
            }
            StackVersion.STACK_UNKNOWN -> logger.error("HceStackCoordinator error: Unknown stack version")
            else -> {
            }
        }
        logger.debug("HceStackCoordinator layer initialized")
    }

    private fun deliverResult() {
        if (digitalKey == null) {
            logger.debug("HceStackCoordinator error: Process completed prior to obtaining a key")
        } else {
            // Without the code11 tag, and likewise without a callback or retrieval parameters,
            // only a log line is written and the user gets no callback.
            if (!digitalKey!!.containsKeyTag(TagId(OpcodeTable.code11))) {
                logger.error("HceStackCoordinator error: Key doesn't contain no result nor audit data!")
            } else {
                val callback = JustinHceBase.resultCallback
                if (callback == null) {
                    logger.error("HceStackCoordinator error: No user callback defined!")
                } else {
                    if (retrieveParams == null) {
                        logger.error("HceStackCoordinator error: Unlocking failed prior to selecting a key!")
                    } else {
                        val keyTag: TagEntry? = digitalKey!!.getKeyTag(TagId(OpcodeTable.code11))
                        // The update notice goes out before the success or failure call, and only
                        // to callbacks that implement DigitalKeyUpdateCallback.
                        if (!keyHexData!!.equals(digitalKey!!.buildHexData(), ignoreCase = true) &&
                            callback is DigitalKeyUpdateCallback
                        ) {
                            callback.onDigitalKeyUpdated(digitalKey!!, retrieveParams!!)
                        }
                        if (keyTag != null && keyTag.rawData?.isNotEmpty() == true) {
                            val audit = AuditTrail(keyTag.rawData)
                            val info = audit.toResult().opResult
                                .let { OpResult.getGroup(it) }
                            // A rejected operation is still delivered through onSuccess; any other
                            // group is passed to ErrorMapper as a failure.
                            if (info == OpResult.Group.ACCEPTED || info == OpResult.Group.REJECTED) {
                                callback.onSuccess(audit.toResult())
                            } else {
                                callback.onFailure(ErrorMapper.fromCode(audit.toResult().opResult))
                            }
                        } else {
                            // A missing or empty code11 tag falls back to defaultErrorCode, 400
                            // unless setDefaultErrorCode changed it.
                            callback.onFailure(ErrorMapper.fromCode(defaultErrorCode))
                        }
                    }
                }
            }
        }
    }

    override fun parse(data: ByteArray): Pair<DigitalKey, Boolean> {
        // The first byte of data is skipped; 0100 parameters carry only the installation id, while
        // 0200 adds the unit id. Any exception here surfaces as UnsupportedOperationException.
        retrieveParams = runCatching {
            when (stackVersion) {
                StackVersion.STACK_0100 -> {
                    val installationParams =
                        InstallationParams(data.drop(1).toByteArray(), NfcVersion.VERSION_NFC_1)
                    DigitalKeyRetrieveParams(installationParams.getInstallationId())
                }
                StackVersion.STACK_0200 -> {
                    val installationParams =
                        InstallationParams(data.drop(1).toByteArray(), NfcVersion.VERSION_NFC_2)
                    DigitalKeyRetrieveParams(
                        installationParams.getInstallationId(),
                        installationParams.getUnitId()
                    )
                }
                else -> null
            }
        }.getOrElse { throw UnsupportedOperationException("This version only supports rw keys") }
        // For an unknown version retrieveParams is null, so the !! throws inside runCatching and
        // surfaces as SspException, as does any failure of the retriever.
        digitalKey = runCatching {
            keyRetriever.retrieve(retrieveParams!!)
        }.getOrElse { throw SspException("Cannot retrieve Key: KeyRetriever returned null") }
        keyHexData = digitalKey!!.buildHexData()
        // The Boolean returned with the key is the RW-mode flag from JustinHceBase, not something
        // read from the key.
        val rwkAllowed = JustinHceBase.isDigitalKeyInRWMode
        return Pair(digitalKey!!, rwkAllowed)
    }

    /**
     * Delivers the result of the process to the user callback.
     */
    open fun completeProcess() {
        deliverResult()
    }

    /**
     * Drops the communication stack.
     */
    open fun clearStack() {
        stack = null
    }

    open fun dispatchToStack(input: ByteArray): ByteArray {
        // A null result from process raises the same SspException as a missing stack.
        val result = stack?.process(input)
        return result ?: throw SspException("HceStackCoordinator error: NO stack initialized")
    }
}
