/*
 * Wraps a ComponentActivity as a zero-argument function that returns the activity's
 * ViewModelStore, fetching it only when invoked.
 */
package com.elnorel.elnorel.ui.incoming_call

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

// Supplies the activity's ViewModelStore to the viewModels delegate.
class IncomingCallActivityViewModelStore(
    private val activity: ComponentActivity
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * Reads the store again on every call instead of keeping it from construction.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
