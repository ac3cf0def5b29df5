// Stand-in for the justinmobile SDK's card-emulation service (not in the first commit), the
// service class that JustinHce prefers while the app is in front. The SDK's APDU stack (its
// obscured core) is not here, so each command is answered with the ISO 7816 status 6F00 (no
// precise diagnosis) and no lock is opened.
package com.oblevex.justinmobile.sdk.hce

import android.nfc.cardemulation.HostApduService
import android.os.Bundle

open class JustinHceService : HostApduService() {
    override fun processCommandApdu(commandApdu: ByteArray?, extras: Bundle?): ByteArray = byteArrayOf(0x6F, 0x00)

    override fun onDeactivated(reason: Int) {}
}
