/*
 * Resolves the Android Context from a Koin scope and turns a missing definition into a Koin
 * exception that points to the androidContext() setup.
 */
package koinandroid

import android.content.Context
import org.koin.android.error.MissingAndroidContextException
import org.koin.core.error.NoDefinitionFoundException
import org.koin.core.scope.Scope

fun Scope.resolveAndroidContext(): Context {
    try {
        return this.get<Context>()
    } catch (e: NoDefinitionFoundException) {
        throw MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.")
    }
}
