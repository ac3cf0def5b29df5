/*
 * Defines a source of extra constructors, nested classes, companion objects and named functions to
 * add to a given class, with a default object that contributes none.
 */
package app.ble.api

import app.name.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import names.Name

interface SyntheticMemberProvider {
    fun getConstructors(classDescriptor: ClassDescriptor): Collection<FunctionDescriptor>
    fun getNestedClassDescriptors(classDescriptor: ClassDescriptor): Collection<ClassDescriptor>
    fun getCompanionObjects(classDescriptor: ClassDescriptor): Collection<ClassDescriptor>
    fun getFunctionsByName(name: Name, classDescriptor: ClassDescriptor): Collection<FunctionDescriptor>

    /**
     * Every lookup here returns an empty list whatever class or name is passed, so callers can use
     * it where no synthetic members exist.
     */
    object EmptySyntheticMemberProvider : SyntheticMemberProvider {
        override fun getConstructors(classDescriptor: ClassDescriptor): Collection<FunctionDescriptor> {
            return emptyList()
        }

        override fun getNestedClassDescriptors(classDescriptor: ClassDescriptor): Collection<ClassDescriptor> {
            return emptyList()
        }

        override fun getCompanionObjects(classDescriptor: ClassDescriptor): Collection<ClassDescriptor> {
            return emptyList()
        }

        override fun getFunctionsByName(name: Name, classDescriptor: ClassDescriptor): Collection<FunctionDescriptor> {
            return emptyList()
        }
    }
}
