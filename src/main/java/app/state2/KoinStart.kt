/*
 * Starts and stops Koin in the platform's default global context, passing the declaration block
 * through unchanged.
 */
package app.state2

import org.koin.core.KoinApplication
import org.koin.mp.KoinPlatformTools

fun start(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    return KoinPlatformTools.defaultContext().startKoin(appDeclaration)
}

fun stop(){
    KoinPlatformTools.defaultContext().stopKoin()
}
