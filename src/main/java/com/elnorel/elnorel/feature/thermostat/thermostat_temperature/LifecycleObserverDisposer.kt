/*
 * Removes the observer from its owner's lifecycle when Compose disposes the effect that returned
 * this result, so the observer stops receiving events.
 */
package com.elnorel.elnorel.feature.thermostat.thermostat_temperature

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposer(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
