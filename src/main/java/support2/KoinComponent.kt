package support2

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject as koinInject
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** Koin's lazy lookup for a [KoinComponent], under the name that these classes import. */
inline fun <reified T : Any> KoinComponent.inject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null,
): Lazy<T> = koinInject(qualifier, mode, parameters)
