package app.di2

import org.koin.core.qualifier.Qualifier
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition

object ServiceLocator {

    @JvmStatic
    fun <T : Any> resolveByClass(clazz: Class<T>): T {
        // Resolves with no qualifier and no parameters.
        return resolveWithScope(clazz)
    }

    /**
     * Resolves an instance of [clazz] from the current container, optionally using a qualifier and parameters.
     */
    @JvmStatic
    fun <T : Any> resolveWithScope(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: ParametersDefinition? = null
    ): T {
        return getContainer().get(clazz.kotlin, qualifier, parameters)
    }

    @JvmStatic
    fun getContainer(): Koin {
        // The container is looked up from the current context on every call, so resolution follows
        // whichever context is active.
        return GlobalContext.get()
    }
}
