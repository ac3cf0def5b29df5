/*
 * Decides, for each function and its owning class, whether the function is shown: one filter
 * admits every function and the other hides any function that carries the ExcludedAnnotation
 * marker.
 */
package app.ble.api

import app.name.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor

interface FunctionVisibilityFilter {
    fun isFunctionVisible(classDescriptor: ClassDescriptor, functionDescriptor: FunctionDescriptor): Boolean

    object AcceptAllFilter : FunctionVisibilityFilter {
        override fun isFunctionVisible(classDescriptor: ClassDescriptor, functionDescriptor: FunctionDescriptor): Boolean {
            return true
        }
    }

    object ExcludeAnnotatedFilter : FunctionVisibilityFilter {
        override fun isFunctionVisible(classDescriptor: ClassDescriptor, functionDescriptor: FunctionDescriptor): Boolean {
            // Only the function's own annotations are checked, and the class descriptor is
            // ignored.
            return !functionDescriptor.annotations.hasAnnotation(ExcludedAnnotation.fqName())
        }
    }
}
