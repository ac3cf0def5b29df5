package types

import kotlin.reflect.KClass

/** A class as the key under which labels and view models are looked up. */
typealias TypeKey = KClass<*>
