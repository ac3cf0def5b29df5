package salto

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Stand-in for the Salto lock's Bluetooth opening with a mobile key (the partner's lock SDK under
 * com/oblevex stays out of the build: its core is not in the first commit, README). The lock is a
 * device that this project does not rebuild, and none answers here: an opening ends with no answer
 * once the scan time has passed.
 */
object SaltoLockOpener {

    enum class Outcome { OPENED, REFUSED, NO_ANSWER }

    fun open(context: Context, mobileKey: String, scanMillis: Long, onResult: (Outcome) -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed({ onResult(Outcome.NO_ANSWER) }, scanMillis)
    }
}
