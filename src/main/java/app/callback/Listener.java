package app.callback;

import flow.core.StateFlow;

/**
 * Receives events of one type while also being a StateFlow.
 */
public interface Listener<TEvent> extends StateFlow {
    void onEvent(TEvent event);
}
