package com.elnorel.elnorel.feature.legacy.call;

import android.content.Context;

/**
 * Sends mobile commands for a call and reports their result.
 */
public interface CallManager {

    /**
     * Sends the command and reports the outcome through resultListener as one success flag.
     */
    void sendMobileCommand(Context context, PanelCommunicationManager.MobileCommand command, CallResultListener resultListener);

    void showCallMessage(String text);

    CallResultListener getCallResultListener();

    /**
     * Receives the outcome of a sent mobile command as a single success flag.
     */
    interface CallResultListener {
        void onResult(boolean success);
    }

    /**
     * Provides the current CallManager and the result listeners for it.
     */
    interface CallManagerProvider{
        /**
         * Returns the current call manager
         */
        CallManager getCallManager();

        /**
         * Returns the call result listener for the given manager
         * @param callRequester the manager that asks for its listener
         * @return the listener for that manager
         */
        CallResultListener resultListenerFor(CallManager callRequester);

        // Single shared instance exposed through DEFAULT_RESULT_LISTENER
        final class NoOpListenerHolder {
            static final NoOpListenerHolder NO_OP = new NoOpListenerHolder();

            private NoOpListenerHolder() {
            }
        }

        /**
         * Every provider shares this one holder; the private constructor makes NO_OP its only
         * instance.
         */
        NoOpListenerHolder DEFAULT_RESULT_LISTENER = NoOpListenerHolder.NO_OP;
    }
}
