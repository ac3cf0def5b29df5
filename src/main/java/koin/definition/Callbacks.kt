package koin.definition

/**
 * Holds an optional close callback.
 */
data class Callbacks(
    val onClose: ((Any?) -> Unit)? = null
)
