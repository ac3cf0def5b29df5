/*
 * Callbacks through which session events reach a listener: messages received, sent or retried, key
 * and data arrivals, payloads, status and state changes, errors, closing, and file updates and
 * transfers. Every callback identifies the remote side with a d value, and all but three of them
 * also carry the session UUID. verifySignature is the only callback that returns a value, handing
 * a boolean back to the caller.
 */
package app.sdk.session;

import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.e_2;
import com.telmerex.mobile.sdk.E.f_2;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.base.ErrorInfo;

import app.telmerex.model.ProjectFileName;

import java.util.UUID;

/**
 * Interface providing callbacks to receive system events regarding an open session.
 */
public interface SessionListener {
  void onMessageReceived(long remoteId, a_2 messageWrapper, d peerData);

  void onMessageSent(long remoteId, a_2 messageWrapper, d peerData);

  void onKeyReceived(byte[] key, d peerData, UUID sessionId);

  boolean verifySignature(byte[] signature, d peerData, ProjectFileName fileWrapper, UUID sessionId);

  void onError(d peerData, e_2 errorDetail);

  void onSessionClosed(UUID sessionId, d peerData);

  void onDataReceived(byte[] data, f_2 chunk, d peerData, UUID sessionId);

  void onStatusChanged(ErrorInfo errorInfo, UUID sessionId, d peerData);

  void onPayload(f_2 chunk, d peerData, UUID sessionId);

  void onStateChanged(d peerData, j_2 cachedState);

  /**
   * Besides the session UUID, peer and message wrapper, it passes a long request id and an int
   * maxAttempts.
   */
  void onRetry(final UUID sessionId, final long requestId, final a_2 messageWrapper, final int maxAttempts, final d peerData);


  void onFileUpdate(ProjectFileName filePath,
                    ProjectFileName fileName,
                    boolean success,
                    d peer,
                    UUID uuid,
                    long value, 
                    long timestamp);

  /**
   * Takes exactly the parameter list of onFileUpdate: two ProjectFileName values, a success flag,
   * the peer, a UUID and two longs.
   */
  void onFileTransfer(
    ProjectFileName filePath,
    ProjectFileName fileName,
    boolean success,
    d peer,
    UUID uuid,
    long value,
    long timestamp) ;
}
