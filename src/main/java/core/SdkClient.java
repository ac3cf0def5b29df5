/*
 * Declares one client contract that gathers lifecycle calls, listener registration, key handling,
 * file transfer, JSON reporting and byte-level messaging behind a single type, so callers compile
 * only against these signatures. Many operations take a d value beside their main argument, and
 * file operations exchange Callback2 objects such as those returned by resolveItem, findItem and
 * findItemByDefinition. Several collection results are raw List or ArrayList types, which leaves
 * element types unchecked. The interface fixes no shared state or call order, so any such rules
 * belong to implementations.
 */
package core;

import android.content.Context;

import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.push.ProcessingResult;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.rf.RfInterfaceState;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.types.OsType;

import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;

import evlelio.BaseListener;
import evlelio.ConnectionListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.RfStateListener;
import evlelio.SessionListener;
import evlelio.TextListener;

import files.Callback2;
import files.FileDefinitionId;
import files.FileIdentifier;
import files.SubFileWrapper;
import requests.CertWriteRequest;
import requests.DataWriteRequest;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import app.telmerex.model.WalletCredentialInfo;

import device.DeviceInfo2;

import evvirex.FileDataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods that can fail declare the checked MessageSdkException; listener setters never do.
 */
public interface SdkClient {

   void storeValue(String email, String pushToken, BluenetProtocol deviceInfo, LcConfirmationMethod confirmationMethod);

   void bindSession(d deviceClass, j_2 now);

   /**
    * Takes a d where encryptPayload takes an LcFileType; both share the byte[] and FileIdentifier
    * arguments.
    */
   void decryptPayload(byte[] uid, d deviceClass, FileIdentifier fileName) throws MessageSdkException;

   long getTimestamp();

   String getSessionId();

   void addHandler(DataListener event);

   void shutdown();

   boolean isRunning();

   boolean isReady();

   void sendRequest(String value, BluenetProtocol deviceInfo) throws MessageSdkException;

   void reset() throws MessageSdkException;

   BluenetProtocol getOptions() throws MessageSdkException;

   String getToken() throws MessageSdkException;

   DeviceInfo2 getCache() throws MessageSdkException;

   DeviceInfo2 getStore() throws MessageSdkException;

   /**
    * Returns a raw List, so entries come back as Object and callers must cast them; listItems and
    * getAll work the same way.
    */
   List listItemsByState(Callback2.FileState state) throws MessageSdkException;

   int getCount() throws MessageSdkException;

   Callback2 resolveItem(ProjectFileName projectFileName) throws MessageSdkException;

   String getPushToken() throws MessageSdkException;

   String getEndpoint() throws MessageSdkException;

   String getSerial() throws MessageSdkException;

   /**
    * Takes the same UUID, long, int and d arguments as finishKey, while removeKey takes only the
    * UUID and d.
    */
   void prepareKey(UUID mobileKeyType, long mobileKey, int keyIndex, d deviceClass);

   void removeKey(UUID mobileKeyType, d deviceClass);

   void finishKey(UUID mobileKeyType, long mobileKey, int keyIndex, d deviceClass);

   /**
    * This method and the other single-ErrorInfo methods up to clearCallback return void and cannot
    * throw checked exceptions, so they give the caller no direct result.
    */
   void addMonitor(ErrorInfo errorInfo);

   void removeMonitor(ErrorInfo errorInfo);

   void detach(ErrorInfo errorInfo);

   void continueSync(ErrorInfo errorInfo);

   void register(ErrorInfo errorInfo);

   void removeCallback(ErrorInfo errorInfo);

   void addCallback(ErrorInfo errorInfo);

   void cancelCallback(ErrorInfo cause);

   void clearCallback(ErrorInfo cause);

   void setCallback(TextListener callback);

   void addAdapter(SessionListener java);

   void markDone(Callback2 listener);

   /**
    * Shares its exact signature with removeItem; nothing in the interface itself tells the two
    * apart.
    */
   void removeItem2(Callback2 file) throws MessageSdkException;

   OsType getOsType() throws MessageSdkException;

   /**
    * Returns the same HeaderIcons type as getCurrentKeys, but only this one may throw
    * MessageSdkException.
    */
   HeaderIcons getSecurityCategory() throws MessageSdkException;

   HeaderIcons getCurrentKeys();

   void setFilter(String address, ProcessingResult result, String gateId) throws MessageSdkException;

   /**
    * Takes the same parameters as sendBytes; this variant cannot throw a checked exception, while
    * sendBytes can.
    */
   void processBytes(byte[] data, LcMessageMode lcMessageMode, d deviceClass);

   void encryptPayload(byte[] uid, LcFileType fileType, FileIdentifier fileName) throws MessageSdkException;

   void notifyFileChanged(Callback2 file);

   String sendPluginCommand(String command) throws MessageSdkException;

   void putValue(String type, String key) throws MessageSdkException;

   int getStatus() throws MessageSdkException;

   int getRetryCount();

   /**
    * Exposes the concrete raw ArrayList type rather than List, so implementations are bound to
    * that class.
    */
   ArrayList getPending() throws MessageSdkException;

   RfInterfaces getSettings() throws MessageSdkException;

   String getLabel() throws MessageSdkException;

   String getVersion() throws MessageSdkException;

   String getName() throws MessageSdkException;

   /**
    * Returns an int like getRetryCount, but this one may throw.
    */
   int getRetryCount2() throws MessageSdkException;

   void setAddress(String address);

   boolean hasPending();

   void bindDevice(ErrorInfo errorInfo, UUID mobileKeyType, d deviceClass);

   void setFilter2(FileDataSet data_set) throws MessageSdkException;

   void setStateListener(RfStateListener listener);

   void attachContext(Context c);

   void notifyEvent(WalletCredentialInfo type, ConnectCredentialInfo data);

   void notifyMessage(ErrorInfo errorInfo, String code);

   Callback2 findItem(FileIdentifier id) throws MessageSdkException;

   /**
    * Mirrors startFileTransfer with resumePos in place of startPos; neither declares a checked
    * exception.
    */
   void resumeFileTransfer(Callback2 file, d deviceType, long resumePos, long retryTime);

   /**
    * Adds a SubFileWrapper ahead of the Callback2, which gives it the same shape as startTransfer.
    */
   void resumeTransfer(SubFileWrapper file, Callback2 callback, d deviceType, long resumePos, long retryTime);

   void retryItem(Callback2 file) throws MessageSdkException;

   Callback2 findItemByDefinition(FileDefinitionId definitionId) throws MessageSdkException;

   int computeIndex(int keyIndex) throws MessageSdkException;

   boolean isAllowed(d deviceClass) throws MessageSdkException;

   /**
    * scheduleAt and scheduleLater return nothing and never throw; tryStart and tryPause return a
    * boolean and may throw.
    */
   void scheduleAt(long value, a_2 addressingMode, d rfInterface);

   /**
    * Shares the long, a_2 and d parameters with scheduleAt, scheduleLater and tryPause; the long
    * is named millis here and value in the scheduling methods.
    */
   boolean tryStart(long millis, a_2 addressingMode, d rfInterface) throws MessageSdkException;

   void putRecord(CertWriteRequest wrap) throws MessageSdkException;

   void writeBytes(byte[] data, d deviceClass);

   void flush() throws MessageSdkException;

   /**
    * Takes an org.json JSONObject, whereas the JSON readers below return org.json JSONArray
    * values.
    */
   void applyJson(JSONObject lcMessageJson) throws MessageSdkException;

   void unregister(ErrorInfo errorInfo);

   void storeItem(Callback2 file) throws MessageSdkException;

   void forget(d deviceClass);

   void checkout(d deviceClass) throws MessageSdkException;

   boolean isBusy();

   void dispatchMessageMode(LcMessageMode lcMessageMode, d deviceClass);

   RfInterfaces getConfig() throws MessageSdkException;

   void stop();

   void logRecord(long mobileAppId, String token, String clientId, String baseURL) throws MessageSdkException;

   void startFileTransfer(Callback2 file, d deviceType, long startPos, long retryTime);

   void setLabel3(String label);

   void scheduleLater(long value, a_2 addressingMode, d rfInterface);

   boolean tryPause(long millis, a_2 addressingMode, d rfInterface) throws MessageSdkException;

   void setLabel2(Callback2 file, boolean activate) throws MessageSdkException;

   void syncGates(long sequence) throws MessageSdkException;

   /**
    * The raw List parameter accepts any element type at compile time.
    */
   void attachItems(Callback2 file, List argument);

   void addTransformer(FieldListener fld);

   void addListener(ErrorInfo errorInfo);

   void updateState(d interfaceType, RfInterfaceState interfaceStringId);

   /**
    * Unlike open, sync and close, none of start, pause or stop declares a checked exception.
    */
   void start();

   void setEnabled(boolean enabled);

   void removeItem(Callback2 file) throws MessageSdkException;

   void queueItem(DataWriteRequest wrap) throws MessageSdkException;

   boolean isValid(d interfaceType) throws MessageSdkException;

   void setStore(DeviceInfo2 deviceInfo) throws MessageSdkException;

   boolean canSend();

   boolean isConnected();

   void pause();

   List listItems() throws MessageSdkException;

   void notifyChange(ErrorInfo errorInfo, String result) throws MessageSdkException;

   void saveItem(Callback2 file) throws MessageSdkException;

   void sendBytes(byte[] data, LcMessageMode lcMessageMode, d deviceClass) throws MessageSdkException;

   void setName(String newName) throws MessageSdkException;

   void deactivate(d deviceClass) throws MessageSdkException;

   void startTransfer(SubFileWrapper file, Callback2 callback, d deviceType, long startPos, long retryTime);

   long getDuration();

   JSONArray getJsonInfo() throws MessageSdkException;

   JSONArray readHistory() throws MessageSdkException;

   JSONArray readJsonArray() throws MessageSdkException;

   void setProgressListener(ConnectionListener listener);

   void attachCallback(ErrorInfo errorInfo);

   JSONArray getJsonStatus() throws MessageSdkException;

   /**
    * Takes the BaseListener type, while the add and set methods take specific listener types such
    * as DataListener and TextListener.
    */
   void removeListener(BaseListener intf);

   void open() throws MessageSdkException;

   void sync() throws MessageSdkException;

   void close() throws MessageSdkException;

   List getAll() throws MessageSdkException;

   void refresh() throws MessageSdkException;
}
