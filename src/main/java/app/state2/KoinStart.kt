package app.state2

import org.koin.core.KoinApplication
import org.koin.mp.KoinPlatformTools as AppDispatchers

/**
 * Delegates to the default context. Use `stop` to release it.
 */
fun start(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    return AppDispatchers.defaultContext().startKoin(appDeclaration)
}

fun stop(){
    AppDispatchers.defaultContext().stopKoin()
}
