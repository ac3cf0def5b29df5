/*
 * Removes the given lifecycle observer from its owner when Compose disposes the effect that
 * returned this object.
 */
package com.elnorel.elnorel.feature.vehicles.my_vehicles

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
