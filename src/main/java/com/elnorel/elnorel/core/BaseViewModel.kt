package com.elnorel.elnorel.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.callback.Listener

/**
 * Abstract base class for all ViewModels within the application.
 * This class uses a StateReducer to manage the UI state and handle actions.
 *
 * @param initialState The initial state of the ViewModel.
 */
abstract class BaseViewModel<S, ViewAction>(
    private val initialState: S,
) : ViewModel() {

    /**
     * Lazy so that ::reducer and viewModelScope are used only after the subclass has finished
     * constructing; state work is tied to viewModelScope and stops when the ViewModel is cleared.
     */
    private val stateReducerLazy: Lazy<Listener<S, ViewAction>> = lazy {
        StateReducer(
            initialState = initialState,
            reduceState = ::reducer,
            scope = viewModelScope
        )
    }

    /**
     * Reduces the current state of the ViewModel based on the incoming action.
     *
     * @param state The current state of the ViewModel.
     * @param action The action to be processed.
     * @return The new state after processing the action.
     */
    protected abstract fun reducer(state: S, action: ViewAction): S

    /**
     * Provides access to the StateReducer instance.
     *
     * @return The StateReducer instance.
     */
    val stateReducer: Listener<S, ViewAction>
        get() = stateReducerLazy.value

    /** The names under which some view models reach [stateReducer]. */
    val store: Listener<S, ViewAction>
        get() = stateReducer
    val dispatcher: Listener<S, ViewAction>
        get() = stateReducer

    /**
     * Exposes the state holder of the ViewModel.
     *
     * @return The StateReducer instance, which manages the ViewModel's state.
     */
    open val state: Listener<S, ViewAction>
        // By default this is the same instance stateReducer returns, so callers and subclasses
        // share one state.
        get() = stateReducer
}
