package app.di3

import koin.definition.BeanDefinition
import org.koin.core.scope.Scope

/**
 * A new instance is created every time that it is called
 */
class FactoryInstance(beanDefinition: BeanDefinition) : BaseInstance(beanDefinition) {

    /**
     * A factory keeps no instance, so there is nothing to drop.
     */
    override fun drop() {}

    override fun get(context: InstanceContext): Any? =
        create(context)

    override fun close(scope: Scope?) {
        // onClose always receives null here because no created instance is held.
        beanDefinition.callbacks.onClose?.invoke(null)
    }
}
