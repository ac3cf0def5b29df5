package app.intercom.ble

import android.content.Context
import com.elnorel.elnorel.core.ble.intercom.IntercomGattSession

/** Makes a new GATT session to an intercom for each unlock, so that no two unlocks share one. */
fun interface SessionFactory {
    fun create(context: Context): IntercomGattSession
}
