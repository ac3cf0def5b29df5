package evlelio;

import com.telmerex.mobile.sdk.api.exception.SdkException;

import sdk.contract.Availability;
import sdk.contract.Descriptor;
import sdk.contract.ErrorStatus;

/**
 * Request lifecycle callbacks. Only onRequestSubmitted declares SdkException; the others cannot
 * throw checked exceptions.
 */
public interface SessionListener extends BaseListener {

    void onReset();

    void onResponseReceived(Descriptor descriptor, Availability availability);

    void onRequestSubmitted(ErrorStatus status) throws SdkException;

    void onRequestCancelled(ErrorStatus status);

    void onRequestStarted(ErrorStatus status);

    void onRequestFailed(ErrorStatus status);

    void onRequestCompleted(ErrorStatus status);
}
