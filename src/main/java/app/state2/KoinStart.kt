package app.state2

import koin.app.KoinApplication
import platform.AppDispatchers

/**
 * Delegates to the default context. Use `stop` to release it.
 */
fun start(appDeclaration: KoinApplication.() -> Unit): KoinApplication {
    return AppDispatchers.defaultContext().map(appDeclaration)
}

fun stop(){
    AppDispatchers.defaultContext().reset()
}
