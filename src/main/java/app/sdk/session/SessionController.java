/*
 * Declares what a session implementation offers to callers: storing a certificate and applying key
 * bytes, connecting and disconnecting, looking up values, listing files, starting and stopping
 * sessions, writing chunks, opening and updating files, and accepting requests. Only isReady,
 * startSession, stopSession and isAllowed return a boolean. The interface holds no state and fixes
 * no order of calls.
 */
package app.sdk.session;

import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.f_2;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;

import app.telmerex.model.ProjectFileName;
import app.options.ServiceOptions;

import java.util.ArrayList;

/**
 * Only storeCertificate, applyKey, close and isAllowed do not declare the checked
 * com.telmerex.mobile.sdk.C.a_2, so every other call must handle it.
 */
public interface SessionController {
  void storeCertificate(byte[] certificate);
  void connect() throws com.telmerex.mobile.sdk.C.a_2;
  void applyKey(byte[] bytes);
  void disconnect() throws com.telmerex.mobile.sdk.C.a_2;
  String lookupValue(String key) throws com.telmerex.mobile.sdk.C.a_2;
  ArrayList listFiles() throws com.telmerex.mobile.sdk.C.a_2;
  void reset() throws com.telmerex.mobile.sdk.C.a_2;

  /**
   * The id, the a_2 wrapper and the peer d form the same argument triple that stopSession takes.
   */
  boolean startSession(long id, com.telmerex.mobile.sdk.E.a_2 inbound, d peer)throws com.telmerex.mobile.sdk.C.a_2;

  boolean isReady() throws com.telmerex.mobile.sdk.C.a_2;

  boolean stopSession(long id, com.telmerex.mobile.sdk.E.a_2 payload, d peer) throws com.telmerex.mobile.sdk.C.a_2;

  void close();
  ServiceOptions openFile(ProjectFileName fileWrapper) throws com.telmerex.mobile.sdk.C.a_2;
  boolean isAllowed(d peerData);
  void writeChunk(byte[] content, f_2 info, d peerData) throws com.telmerex.mobile.sdk.C.a_2;
  void acceptRequest(ActivityDeliveryPassBinding request) throws com.telmerex.mobile.sdk.C.a_2;

  /**
   * Takes the same ProjectFileName type that openFile accepts, plus a success flag and two further
   * booleans.
   */
  void updateFile(ProjectFileName projectFileName, boolean success, boolean secondFlag, boolean thirdFlag) throws com.telmerex.mobile.sdk.C.a_2;
}
