/*
 * Holds at most one value for its bean definition: get builds it under a lock on this object only
 * while the field is empty, and later calls return the stored value. close and drop pass the value
 * to onClose and clear it, so the next get builds a new one.
 */
package app.di3

import koin.definition.BeanDefinition
import org.koin.mp.KoinPlatformTools
import org.koin.core.scope.Scope

/**
 * One instance created only once.
 */
class SingleInstance(beanDefinition: BeanDefinition) : BaseInstance(beanDefinition) {
    private var instance: Any? = null

    override fun create(context: InstanceContext): Any? {
        return if (instance == null) {
            super.create(context)
        } else getInstance()
    }

    private fun createIfAbsent(
        self: SingleInstance,
        context: InstanceContext
    ) {
        if (!self.hasInstance(context)) self.instance = self.create(context)
    }

    /**
     * Throws if creation left the field null, since the result type is non-null.
     */
    private fun getInstance(): Any =
        instance ?: throw IllegalStateException("Single instance created couldn't return value")

    override fun drop() {
        close(null)
    }

    override fun get(context: InstanceContext): Any? {
        KoinPlatformTools.synchronized(this) { createIfAbsent(this, context) }
        return getInstance()
    }

    fun hasInstance(context: InstanceContext): Boolean = instance != null

    override fun close(scope: Scope?) {
        beanDefinition.callbacks.onClose?.invoke(instance)
        instance = null
    }
}
