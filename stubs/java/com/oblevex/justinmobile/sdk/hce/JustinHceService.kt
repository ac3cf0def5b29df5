// Stand-in for the justinmobile SDK's card-emulation service, the
// service class that JustinHce prefers while the app is in front. A reader's SELECT picks the
// protocol stack version (StackVersionSelector) and opens the
// ISO 7816 layer over it, with the key retriever that JustinHce was initialized with; the
// following commands go through that layer. Unknown versions, a disabled HCE backend or no
// initialized JustinHce answer the stack's unknown status.
package com.oblevex.justinmobile.sdk.hce

import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import com.oblevex.justinmobile.obscured.BackendState
import com.oblevex.justinmobile.obscured.ConnectionType2
import com.oblevex.justinmobile.obscured.HceLayer
import com.oblevex.justinmobile.obscured.Iso7816Layer
import com.oblevex.justinmobile.obscured.StackVersion
import com.oblevex.justinmobile.obscured.StackVersionSelector

open class JustinHceService : HostApduService() {
    private var layer: HceLayer? = null

    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray {
        val apdu = commandApdu ?: return Iso7816Layer.fallbackResponse()
        if (apdu.size > 1 && apdu[1] == 0xA4.toByte()) {
            layer?.close()
            layer = null
            val version = StackVersionSelector().detectStackVersion(apdu)
            if (version == StackVersion.STACK_UNKNOWN || !BackendState.isEnabled(ConnectionType2.HCE) ||
                JustinHceBase.keyRetriever == null
            ) {
                return StackVersion.STACK_UNKNOWN.header
            }
            layer = Iso7816Layer(version)
            return version.header
        }
        return layer?.transform(apdu) ?: Iso7816Layer.fallbackResponse()
    }

    override fun onDeactivated(reason: Int) {
        layer?.reset()
    }
}
