/*
 * Extension helpers giving any object a class-plus-hash label or a ClassDescriptor.
 */
package support2

import app.labels.LabelCache
import app.name.ClassDescriptor

/**
 * e.g. "MyClass@123456789"
 */
fun Any.identityString() = LabelCache.labelSafe(this::class) + "@" + this.hashCode()

fun Any.classDescriptorOf() = ClassDescriptor(this::class)
