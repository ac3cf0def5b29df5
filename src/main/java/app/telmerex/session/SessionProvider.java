/*
 * Declares a credential request, taking a request, a destination and a target id, that returns a
 * Callback2 reporting percentage progress with an estimate and then completion.
 */
package app.telmerex.session;

public interface SessionProvider {

    interface Callback2 {

        void onProgress(
                int percentage,
                long eta);

        void onFinished();
    }

    Callback2 requestCredential(
            CredentialRequest request,
            String destination,
            String targetId);
}
