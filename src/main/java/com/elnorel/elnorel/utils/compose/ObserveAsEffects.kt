/*
 * Delivers each value of a flow to a callback from a composable, collecting only while the current
 * lifecycle owner is at least STARTED.
 */
package com.elnorel.elnorel.utils.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

@Composable
fun <T> ObserveAsEffects(
    flow: Flow<T>,
    onEvent: (T) -> Unit
)
{
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle

    // These keys restart collection when the flow or lifecycle instance changes.
    LaunchedEffect(flow, lifecycle) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collect { event ->
                onEvent(event)
            }
        }
    }
}
