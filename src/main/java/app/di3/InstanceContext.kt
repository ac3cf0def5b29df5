/*
 * Carries the logger, scope, type key, optional qualifier and optional parameters of one lookup,
 * plus a description built once from the type's label and the qualifier.
 */
package app.di3

import app.labels.LabelCache
import org.koin.core.qualifier.Qualifier
import logging.Logger2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import types.TypeKey

/**
 * Instance context
 */
class InstanceContext(
    val logger: Logger2,
    val scope: Scope,
    val clazz: TypeKey,
    val qualifier: Qualifier? = null,
    val params: ParametersHolder? = null,
) {

    val description: String = "t:'" + LabelCache.getLabel(clazz) + "' - q:'" + qualifier + "'"
}
