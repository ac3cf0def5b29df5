/*
 * Serves Koin parameter lookups while a view model is created. A SavedStateHandle request skips
 * the stored values. Any other type is looked up in the copied parent list, which is empty when no
 * parent is given.
 */
package viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.core.parameter.ParametersHolder

/**
 * Parameters holder that copies the parent parameters and answers [SavedStateHandle]
 * requests from the given [CreationExtras].
 */
public class SavedStateInstanceFactory(
    parentParams: (() -> ParametersHolder)?,
    private val extras: CreationExtras,
) : ParametersHolder(parentParams?.invoke()?.values?.toMutableList() ?: mutableListOf()) {

    override fun <T> elementAt(i: Int, clazz: KClass<*>): T = if (clazz == SavedStateHandle::class) {
        // A new handle is built from the extras on every request, and index i is not used for this
        // type.
        extras.createSavedStateHandle() as T
    } else {
        super.elementAt(i, clazz)
    }

    override fun <T> getOrNull(clazz: KClass<*>): T? = if (clazz == SavedStateHandle::class) {
        extras.createSavedStateHandle() as T
    } else {
        super.getOrNull(clazz)
    }
}
