/*
 * Callbacks delivering received text and status messages as ErrorStatus.
 */
package evlelio;

import sdk.contract.ErrorStatus;

public interface TextListener extends BaseListener {

    void onTextReceived(String text);

    void onMessage(ErrorStatus status);
}
