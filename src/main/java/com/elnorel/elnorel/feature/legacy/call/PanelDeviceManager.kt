/*
 * Implements CallManager by forwarding commands to PanelCommunicationManager. PanelExtras is the
 * result listener type and carries the send parameters. A guid recorded by showCallMessage
 * pre-fills sourceGuid in the listener returned by getCallResultListener. That listener should
 * then be passed back into sendMobileCommand.
 */
package com.elnorel.elnorel.feature.legacy.call

import android.content.Context

class PanelDeviceManager : CallManager {
    var guid: String? = null
        private set

    override fun sendMobileCommand(
        context: Context?,
        command: PanelCommunicationManager.MobileCommand,
        listener: CallManager.CallResultListener?,
    ) {
        // Any other listener type is rejected. A null listener falls back to default extras, whose
        // sourceId of -1 makes sendCommand drop the command.
        if (listener != null && listener !is PanelExtras) throw IllegalStateException("Wrong Extras type")
        val extras = listener as PanelExtras? ?: PanelExtras()

        PanelCommunicationManager.sendCommand(
            context, command, extras.isActive,
            extras.isMuted, extras.sourceGuid, extras.sourceId,
            extras.ignoreBackground
        )
    }

    override fun showCallMessage(guid: String?) {
        this.guid = guid
    }

    override fun getCallResultListener(): PanelExtras {
        return PanelExtras(sourceGuid = guid)
    }

    class PanelExtras(
        var isActive: Boolean = false,
        var isMuted: Boolean = false,
        var sourceGuid: String? = null,
        var sourceId: Int? = -1,
        var ignoreBackground: Boolean = false,
    ) : CallManager.CallResultListener {

        /**
         * Only records the background flag. The next sendMobileCommand with this listener then
         * honors it.
         */
        override fun onResult(ignoreBackground: Boolean) {
            this.ignoreBackground = ignoreBackground
        }
    }

    /**
     * Each getCallManager call returns a new manager, so a guid recorded on one is not seen by
     * others.
     */
    class PanelDeviceFactory : CallManager.CallManagerProvider {
        override fun getCallManager(): CallManager {
            return PanelDeviceManager()
        }

        override fun resultListenerFor(deviceManager: CallManager): CallManager.CallResultListener {
            return deviceManager.getCallResultListener()
        }
    }
}
