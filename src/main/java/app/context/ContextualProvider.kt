/*
 * Declares a sealed lookup abstraction that resolves values by type key, with args, a name or a
 * qualifier, plus an event dispatch hook; subclasses must share its package and module.
 */
package app.context

import pp.ContextualMatch
import pp.ContextualResult
import pp.ResolvedValue
import types.TypeKey

sealed public class ContextualProvider {
    public abstract fun dispatch(event: ContextEvent)

    public abstract fun getContextual(type: TypeKey<out Any>, args: List<Any> = emptyList<Any>()): ContextualResult

    public abstract fun findByName(type: TypeKey<out Any>, name: String): ContextualMatch

    public abstract fun resolveValue(type: TypeKey<out Any>, qualifier: Any): ResolvedValue

}
