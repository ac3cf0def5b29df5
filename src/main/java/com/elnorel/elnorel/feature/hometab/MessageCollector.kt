package com.elnorel.elnorel.feature.hometab

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that displays a snackbar message.
 * Non-empty messages are shown to the user.
 */
internal class MessageCollector(
    private val fragment: HomeTabFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null or non-String emission throws here, before the empty check.
        val message = value as String
        if (message.isNotEmpty()) showSnackbarStatic(fragment, message)
    }
}
