/*
 * Logs an info line when the observed lifecycle owner stops; every other callback only delegates
 * to the default implementation. isAppInForeground reads the process-wide lifecycle and returns
 * true in the STARTED or RESUMED state.
 */
package app.support

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import logging3.AppLogger

class AppLifecycleObserver : DefaultLifecycleObserver {

    companion object {
        fun isAppInForeground(): Boolean {
            return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }


    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        AppLogger.coreLogFacade.logInfo("[BG]","went to ===BACKGROUND====")
    }

}
