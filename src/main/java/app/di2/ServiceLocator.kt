package app.di2

import app.name.Qualifier
import container.DependencyContainer
import platform.AppDispatchers
import reflection.ClassKeys

object ServiceLocator {

    @JvmStatic
    fun resolveByClass(clazz: Class<*>): Any? {
        // Resolves with no qualifier and no parameters.
        return resolveWithScope(clazz)
    }

    /**
     * Resolves an instance of [clazz] from the current container, optionally using a qualifier and parameters.
     */
    @JvmStatic
    fun resolveWithScope(
        clazz: Class<*>,
        qualifier: Qualifier? = null,
        parameters: (() -> Any?)? = null
    ): Any? {
        val typeKey = ClassKeys.keyOf(clazz)
        return getContainer().resolve(typeKey, qualifier, parameters)
    }

    @JvmStatic
    fun getContainer(): DependencyContainer {
        // The container is looked up from the current context on every call, so resolution follows
        // whichever context is active.
        return AppDispatchers.instance.currentContext().get()
    }
}
