/*
 * Holds one Koin application in this object instead of the global context: map creates, registers
 * and fills it, get returns its container, and reset closes it so map can run again. map and reset
 * both lock on this object.
 */
package app.state2

import org.koin.core.Koin
import koin.app.KoinApplication
import org.koin.core.error.KoinApplicationAlreadyStartedException

object KoinStarter:ModelSource {
    private var koinInstance: Koin? = null
    private var koinApplication:KoinApplication?=null
    private fun markStarted(koinApplication: KoinApplication) {
        // Throws before any field is written, so a second map leaves the running application
        // untouched.
        koinInstance?.also { throw KoinApplicationAlreadyStartedException("A Koin Application has already been started") }
        this.koinApplication = koinApplication
        koinInstance = koinApplication.koin
    }
    override fun map(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
        return synchronized(this){
            val app = KoinApplication.init()
            // Registering before the declaration runs makes a duplicate start fail before any
            // module is loaded.
            markStarted(app)
            appDeclaration.invoke(app)
            app.createEagerInstances()
            app
        }
    }
    override fun reset(){
        synchronized(this){
            koinInstance?.close()
            koinInstance = null
        }
    }
    override fun get(): Koin {
        return koinInstance ?: throw IllegalStateException("KoinApplication has not been started")
    }
}
