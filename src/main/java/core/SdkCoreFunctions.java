/*
 * Ties an app-facing SDK interface to a native plugin bridge, a persistent payload store, a
 * backend adapter and helper managers for files, RF interfaces, device info and LC messages.
 * flush() builds the helpers and backend adapter, attachContext() supplies the Android context,
 * and logRecord() then creates the plugin bridge and storage once, restores any stored
 * registration and configures the backend. Most public methods either forward to one helper and
 * rewrap its checked exception as MessageSdkException, or take an asynchronous result and relay it
 * to the listeners held by the EventDispatcher. Registration, device-info upload and the two sync
 * paths (Neon files and LC messages) are tracked in boolean and pending fields shared across
 * methods. Each of these flows sets its flag when it starts, refuses or defers a second start, and
 * clears the flag when the matching result callback arrives.
 */
package core;

import android.content.Context;

import api.BackendService;

import cyvevia.SdkBackendAdapter;

import bridge.PluginBridge;

import callback.RegistrationListener;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.request.RequestMessage;
import com.telmerex.mobile.sdk.error.ConversionException;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.E.h_2;
import com.telmerex.mobile.sdk.response.ResponseMessage;
import com.telmerex.mobile.sdk.event.EventMessage;
import com.telmerex.mobile.sdk.status.StatusException;
import com.telmerex.mobile.sdk.failure.FailureException;
import com.telmerex.mobile.sdk.push.LcFileType;
import com.telmerex.mobile.sdk.common.TimeOfDay;
import com.telmerex.mobile.sdk.types.OsType;
import com.telmerex.mobile.sdk.push.ProcessingResult;
import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.error.SdkException2;
import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.rf.RfInterfaceState;
import com.telmerex.mobile.sdk.notification2.NotificationMessage;

import devicemanager.DeviceInfoManager;

import device.DeviceInfo2;

import dispatch.EventDispatcher;

import evvirex.FileDataSet;
import evvirex.FileDefinitionRef;

import files.FileManager;

import files.Callback2;
import requests.CertWriteRequest;
import requests.DataWriteRequest;
import files.FileDefinitionId;
import files.FileIdentifier;
import files.SubFileWrapper;

import app.nfc.InterfaceManager;

import evlelio.BaseListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.ConnectionListener;
import evlelio.SessionListener;
import evlelio.RfStateListener;
import evlelio.TextListener;

import lcmessages.LcMessageStore;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;
import app.telmerex.model.Message2;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;

import nativebridge.NativePluginBridge;

import payload.PayloadStorage;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plugin bridge, storage and every helper built in flush() receive this object, so their
 * callbacks come back into methods of this class.
 */
public class SdkCoreFunctions implements SdkClient {
   private PluginBridge pluginBridge;
   private PayloadStorage storage;
   private EventDispatcher eventListener;
   private DeviceInfoManager deviceInfoManager;
   private BackendService backendClient;
   private LcMessageStore lcMessageStore;
   private FileManager fileManager;
   private InterfaceManager interfaceManager;
   /**
    * Holds the code handed to notifyMessage; notifyChange passes it to completeRegistration as the
    * device id and then nulls it, and addCallback nulls it on failure, after which getEndpoint
    * throws.
    */
   private String pendingRegistrationKey = "";
   /**
    * Plugin-reported interfaces captured by storeValue and persisted by notifyChange, which resets
    * this field to null once registration completes.
    */
   private RfInterfaces supportedInterfaces = null;
   /**
    * Push token and push type kept from storeValue until notifyChange writes them to storage;
    * unlike the two fields above, notifyChange does not clear them.
    */
   private String pushToken = null;
   private BluenetProtocol deviceInfo = null;
   /**
    * Requests a forced Neon file sync; pause() sets it from metaDataIncomplete, and only a
    * successful attachCallback clears it, so it survives failed attempts.
    */
   private boolean forceSync = false;
   /**
    * Passed with the stored certificates to the backend's certificate validation in
    * configureBackend; no shown code assigns it after initialisation.
    */
   private boolean pinCertificates = true;
   private Context context = null;
   private String deviceId = "";
   /**
    * Holds the mobile app id: loadSettings reads it from storage and storeMobileAppId sets it, and
    * it is the id used when storing LC messages and when activating or deactivating interfaces.
    */
   private long settingsTimestamp = 0L;
   /**
    * App id from the latest logRecord call and the one sent by storeValue; unlike
    * settingsTimestamp it is overwritten on every logRecord call, even when registered.
    */
   private long appId = 0L;
   /**
    * True while a Neon file sync started by pause() awaits attachCallback; a second pause() in
    * that time only sends pending device info.
    */
   private boolean syncRunning = false;
   /**
    * True from setStore until removeCallback handles the result, or until setStore itself fails;
    * while set, storeDeviceInfoAndSend only queues new info.
    */
   private boolean deviceInfoSending = false;
   /**
    * Set by notifyMessage and cleared by addCallback or a successful notifyChange; setLabel3
    * refuses to register while it is false.
    */
   private boolean registrationPending = false;
   /**
    * In-memory copy of the stored LC message sequence; syncGates writes storage first, so a failed
    * write leaves both values unchanged.
    */
   private long lcMessageSequence = 0L;
   /**
    * Mirrors the stored registered flag; isConnected returns it and storeMobileAppId skips its
    * write while it is true.
    */
   private boolean registered = false;
   /**
    * Raised by checkMetaData when a plugin file name has no matching managed file; pause()
    * consumes it once by forcing the next Neon file sync.
    */
   private boolean metaDataIncomplete = false;
   /**
    * Guards startSync against overlapping LC message syncs; detach clears it on every call.
    */
   private boolean synchronizing = false;
   /**
    * Set by logRecord when a registered SDK starts with pending LC messages; while set,
    * resumeSyncIfNeeded retries the sync, and a successful detach clears it.
    */
   private boolean syncAfterRegistration = false;
   /**
    * Argument of the latest startSync call; detach reads and clears it to choose whether the sync
    * result is reported through attachCallback (false) or not reported (true).
    */
   private boolean syncFromBackend = false;
   /**
    * Set at the end of the first logRecord that completes; later calls skip creating the bridge
    * and storage and skip the start-up sync.
    */
   private boolean initialized = false;
   /**
    * Single permit taken by reset() and given back by shutdown(), so only one plugin operation
    * holds it at a time.
    */
   private final Semaphore operationLock = new Semaphore(1);

   /**
    * Returns a fixed string literal; flush passes the same value to backendClient.initialize, and
    * configurePlugin sends it Base64 encoded to the plugin.
    */
   @Override
   public String getSessionId() {
      return "3.3.0.0";
   }

   /**
    * Returns the plugin bridge's deactivateInterface result; a FailureException is rethrown with
    * its own error info, so callers still see the plugin's error code.
    */
   @Override
   public boolean tryStart(long millis, a_2 addressingMode, d rfInterface) throws MessageSdkException {
      try {
         return this.pluginBridge.deactivateInterface(millis, addressingMode, rfInterface);
      } catch (FailureException fex) {
         throw new MessageSdkException(fex.getErrorInfo(), "Error while deactivate the interface", fex);
      }
   }

   /**
    * Same wrapping as tryStart, but around the bridge's activateInterface call.
    */
   @Override
   public boolean tryPause(long millis, a_2 addressingMode, d rfInterface) throws MessageSdkException {
      try {
         return this.pluginBridge.activateInterface(millis, addressingMode, rfInterface);
      } catch (FailureException fex) {
         throw new MessageSdkException(fex.getErrorInfo(), "Error while activate the interface", fex);
      }
   }

   /**
    * Returns the cached sequence without reading storage; it stays 0 until restoreState or
    * syncGates sets it.
    */
   @Override
   public long getTimestamp() {
      return this.lcMessageSequence;
   }

   /**
    * This and the following small callbacks pass plugin events unchanged to the EventDispatcher,
    * which delivers them to the listeners added through the add and set methods.
    */
   @Override
   public void bindDevice(ErrorInfo errorInfo, UUID mobileKeyType, d deviceClass) {
      this.eventListener.notifyConnectResult(errorInfo, mobileKeyType, deviceClass);
   }

   @Override
   public void prepareKey(UUID mobileKeyType, long mobileKey, int keyIndex, d deviceClass) {
      this.eventListener.notifyProjectRequest(mobileKeyType, mobileKey, keyIndex, deviceClass);
   }

   @Override
   public void finishKey(UUID mobileKeyType, long mobileKey, int keyIndex, d deviceClass) {
      this.eventListener.notifyMobileAppRequest(mobileKeyType, mobileKey, keyIndex, deviceClass);
   }

   @Override
   public void writeBytes(byte[] data, d deviceClass) {
      this.eventListener.notifyPayloadReceived(data, deviceClass);
   }

   /**
    * Handles an unregister result: on success or a backend remote error, cleanUp wipes local
    * state, and a cleanUp failure is ignored so that listeners are still told the original result.
    */
   @Override
   public void addMonitor(ErrorInfo errorInfo) {
      if (errorInfo.isSuccess() || ErrorInfo.ErrorType.BACKEND_REMOTE_ERROR == errorInfo.getErrorType()) {
         try {
            this.cleanUp();
         } catch (MessageSdkException e) {
         }
      }

      this.eventListener.notifyUnregisterResult(errorInfo);
   }

   @Override
   public void removeMonitor(ErrorInfo errorInfo) {
      this.eventListener.notifyRemoveNeonFileResult(errorInfo);
   }

   /**
    * The store turns the backend JSON into a message; only a non-null message that reports itself
    * valid reaches listeners, and a store failure is rethrown with the store's error info.
    */
   @Override
   public void applyJson(JSONObject lcMessageJson) throws MessageSdkException {
      try {
         Message2 lcMessage = this.lcMessageStore.process(lcMessageJson);
         if (lcMessage != null && lcMessage.isValid()) {
            this.eventListener.notifyReaderInfo(lcMessage);
         }

      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while process LC messages from backend");
      }
   }

   /**
    * Ends the LC message sync state opened by startSync, which also routes a failed start here.
    * syncFromBackend is captured before it is cleared, because attachCallback must only see
    * results of syncs started with false. Example: continueSync starts startSync(false), so this
    * call forwards the result; logRecord starts startSync(true), so nothing is forwarded.
    */
   @Override
   public void detach(ErrorInfo errorInfo) {
      if (errorInfo.isSuccess() && this.syncAfterRegistration) {
         this.syncAfterRegistration = false;
      }

      boolean dueToRequest = this.syncFromBackend;
      this.syncFromBackend = false;
      this.synchronizing = false;
      if (!dueToRequest) {
         this.attachCallback(errorInfo);
      }

   }

   private void logDebug(String message) {
      ErrorFactory.log("SdkCoreFunctions", message);
   }

   /**
    * Restarts the backend-driven LC sync only while logRecord's syncAfterRegistration is still set
    * and messages remain pending; startSync itself ignores the call if a sync is already running.
    */
   private void resumeSyncIfNeeded() {
      if (this.syncAfterRegistration && this.hasPending()) {
         this.startSync(true);
      }

   }

   /**
    * Starts registration: it reads the interfaces from the plugin, keeps them together with the
    * push token and push type for notifyChange, and asks the backend to register with the current
    * appId. Any failure is reported through addCallback, which clears the pending state and
    * notifies listeners instead of throwing.
    */
   @Override
   public void storeValue(String email, String pushToken, BluenetProtocol deviceInfo, com.telmerex.mobile.sdk.api.types.LcConfirmationMethod callback) {
      try {
         RfInterfaces interfaces = this.supportedInterfaces = this.getConfig();
         this.pushToken = pushToken;
         this.deviceInfo = deviceInfo;
         this.backendClient.initiateRegistration(this.appId, pushToken, deviceInfo, email, interfaces, callback);
      } catch (SdkException2 | MessageSdkException e) {
         this.addCallback(e.getErrorInfo());
      }

   }

   @Override
   public void addAdapter(SessionListener java) {
      this.eventListener.addBackendListener(java);
   }

   @Override
   public void reset() throws MessageSdkException {
      // Waits up to five seconds for the plugin operation lock; it is given back by shutdown()
      try {
         // The timeout exception is thrown inside the try, so the catch-all wraps it in a second
         // MessageSdkException; an interrupt while waiting is wrapped the same way. Each
         // successful call must be paired with exactly one shutdown().
         if (!this.operationLock.tryAcquire(5000L, TimeUnit.MILLISECONDS)) {
            throw new MessageSdkException(ErrorFactory.createError(ResultCode.GENERAL_ERROR, "Error"), "Error while acquire lock for plugin operation ");
         }
      } catch (Exception e) {
         throw new MessageSdkException(ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error", e), "Error while acquire lock for plugin operation ", e);
      }
   }

   @Override
   public void shutdown() {
      // Semaphore.release adds a permit even without a prior acquire, so an unpaired call would
      // let two reset() callers run at once.
      this.operationLock.release();
   }

   /**
    * Builds the helpers and the backend adapter. It must run before logRecord, because
    * configureBackend and restoreState use the objects created here. Calling it again replaces
    * every helper, so listeners added to the previous EventDispatcher are no longer reached.
    */
   @Override
   public void flush() throws MessageSdkException {
      try {
         this.eventListener = new EventDispatcher(this);
         this.fileManager = new FileManager(this);
         this.interfaceManager = new InterfaceManager(this);
         this.deviceInfoManager = new DeviceInfoManager(this);
         this.lcMessageStore = new LcMessageStore(this);
         this.backendClient = new SdkBackendAdapter();
         this.backendClient.setProvider(this);
         this.backendClient.initialize(this.getSessionId());
      } catch (SdkException2 e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while initialize the SDK", e);
      }
   }

   /**
    * On success starts an LC sync marked as not backend-driven, so detach later forwards its
    * result to attachCallback; on failure the error is reported straight away as the sync result.
    */
   @Override
   public void continueSync(ErrorInfo errorInfo) {
      if (errorInfo.isSuccess()) {
         this.startSync(false);
      } else {
         this.attachCallback(errorInfo);
      }

   }

   @Override
   public String getToken() throws MessageSdkException {
      try {
         return this.storage.loadDeviceToken();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   @Override
   public String getPushToken() throws MessageSdkException {
      try {
         return this.storage.loadPushToken();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting push token", e);
      }
   }

   @Override
   public int getCount() throws MessageSdkException {
      try {
         return this.storage.removePendingLcMessages();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while remove pending lc messages");
      }
   }

   /**
    * Throws only after addCallback or a completed notifyChange has nulled the key; before any
    * registration step the field's initial value is returned instead.
    */
   @Override
   public String getEndpoint() throws MessageSdkException {
      String endpoint = this.pendingRegistrationKey;
      if (endpoint == null) {
         throw new MessageSdkException(ErrorFactory.createError(ResultCode.GENERAL_ERROR, "No pending registration found"), "No pending registration found");
      } else {
         return endpoint;
      }
   }

   @Override
   public void setAddress(String address) {
      this.eventListener.notifyProvisioningMessage(address);
   }

   /**
    * Starts a Neon file sync. Pending device info is pushed first, even when a sync is already
    * running, in which case the method returns without a second backend call. Failures go through
    * attachCallback, which resets syncRunning so a later pause() can retry.
    */
   @Override
   public void pause() {
      try {
         this.sendPendingDeviceInfos();
         if (this.syncRunning) {
            return;
         }

         // The flag is consumed here, while forceSync stays true until a successful
         // attachCallback; a failed forced sync is therefore retried as forced.
         if (this.metaDataIncomplete) {
            this.forceSync = true;
            this.metaDataIncomplete = false;
         }

         // Set before listeners are notified and before the backend call, so a pause() made from
         // inside a listener returns early.
         this.syncRunning = true;
         this.notifyIdle();
         this.backendClient.synchronizeNeonFiles(this.forceSync);
      } catch (SdkException2 e) {
         this.attachCallback(e.getErrorInfo());
      }

   }

   @Override
   public void bindSession(d deviceClass, j_2 now) {
      this.eventListener.notifyReaderMessage(now);
   }

   /**
    * Unregistering requires a registered SDK; both the not-registered case and any thrown error
    * reach listeners through addMonitor rather than as exceptions.
    */
   @Override
   public void stop() {
      try {
         if (!this.isConnected()) {
            this.addMonitor(ErrorFactory.createError(ResultCode.SDK_NOT_REGISTERED, "not registered"));
            return;
         }

         this.backendClient.unregister();
      } catch (MessageSdkException | SdkException2 e) {
         this.addMonitor(e.getErrorInfo());
      }

   }

   @Override
   public void register(ErrorInfo errorInfo) {
      this.eventListener.notifyProvisioningResult(errorInfo);
   }

   @Override
   public void start() {
      try {
         this.pluginBridge.start();
      } catch (Exception e) {
      }

   }

   /**
    * Any exception from the bridge becomes a GENERAL_ERROR whose ErrorInfo carries the cause; the
    * MessageSdkException thrown here is built without a cause of its own.
    */
   @Override
   public String sendPluginCommand(String command) throws MessageSdkException {
      try {
         return this.pluginBridge.sendCommand(command);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error while communicate with the plugin", e);
         throw new MessageSdkException(errorInfo, "Error while communicate with the plugin");
      }
   }

   @Override
   public void processBytes(byte[] data, LcMessageMode lcMessageMode, d deviceClass) {
      this.eventListener.notifyPayloadRequest(data, lcMessageMode, deviceClass);
   }

   @Override
   public void dispatchMessageMode(LcMessageMode lcMessageMode, d deviceClass) {
      this.eventListener.notifyMessageRequest(lcMessageMode, deviceClass);
   }

   /**
    * Storage is written before the field, so a StatusException leaves the in-memory sequence at
    * its old value and in step with storage.
    */
   @Override
   public void syncGates(long sequence) throws MessageSdkException {
      try {
         this.storage.storeLcMessageSequence(sequence);
         this.lcMessageSequence = sequence;
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store data", e);
      }
   }

   @Override
   public ArrayList getPending() throws MessageSdkException {
      try {
         return this.storage.loadFiles();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while loading files from storage", e);
      }
   }

   /**
    * Encodes the getSessionId string with ErrorFactory; configurePlugin hands these bytes to the
    * plugin bridge.
    */
   public byte[] getSdkVersionBase64() throws MessageSdkException {
      try {
         return ErrorFactory.encodeBase64(this.getSessionId());
      } catch (ConversionException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while converting sdk version to base64", e);
      }
   }

   @Override
   public boolean isBusy() {
      return this.eventListener.isPending();
   }

   @Override
   public String getSerial() throws MessageSdkException {
      try {
         return this.storage.loadSdkVersion();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting the SDK version from storage", e);
      }
   }

   @Override
   public List getAll() throws MessageSdkException {
      try {
         return this.fileManager.getMigrationInfo();
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting the migration info");
      }
   }

   /**
    * Marks an upload as in flight before calling the backend, so storeDeviceInfoAndSend queues any
    * newer info; the flag is reset here only if the call throws, otherwise removeCallback resets
    * it.
    */
   @Override
   public void setStore(DeviceInfo2 deviceInfo) throws MessageSdkException {
      this.deviceInfoSending = true;

      try {
         this.backendClient.updateDeviceInfo(deviceInfo);
      } catch (SdkException2 e) {
         this.deviceInfoSending = false;
         throw new MessageSdkException(e.getErrorInfo(), "Error while send device infos to backend");
      }
   }

   /**
    * Second registration step: it sends the label only while notifyMessage has left a registration
    * pending; otherwise, or on a backend error, the failure goes to listeners through
    * cancelCallback.
    */
   @Override
   public void setLabel3(String label) {
      try {
         if (this.registrationPending) {
            this.backendClient.register(label);
         } else {
            this.cancelCallback(ErrorFactory.createError(ResultCode.GENERAL_ERROR, "no pending registration"));
         }
      } catch (SdkException2 e) {
         this.cancelCallback(e.getErrorInfo());
      }

   }

   @Override
   public void addHandler(DataListener event) {
      this.eventListener.addMessageListener(event);
   }

   @Override
   public void setStateListener(RfStateListener listener) {
      this.eventListener.addRfStateListener(listener);
   }

   @Override
   public void setProgressListener(ConnectionListener listener) {
      this.eventListener.addConnectionListener(listener);
   }

   /**
    * Handles the backend result of a device info upload. On failure the pending info is requeued
    * for the next send. On success, the fields that differ from what is stored are persisted and
    * the next queued info is sent. Every path, including early returns and caught errors, ends
    * with deviceInfoSending cleared.
    */
   @Override
   public void removeCallback(ErrorInfo errorInfo) {
      // Requeue errors are ignored; the finally block still clears deviceInfoSending, so a later
      // storeDeviceInfoAndSend can send again.
      if (!errorInfo.isSuccess()) {
         try {
            DeviceInfo2 current = this.deviceInfoManager.getPending();
            if (current == null) {
               return;
            }

            this.deviceInfoManager.requeue(current);
         } catch (RequestMessage e) {
         } finally {
            this.deviceInfoSending = false;
         }

      } else {
         boolean resent = false;
         try {
            DeviceInfo2 current = this.deviceInfoManager.getPending();
            if (current == null) {
               return;
            }

            DeviceInfo2 stored = this.getStore();
            // The diff of stored and pending info drives the writes below; only its non-null
            // fields are written, so a value the pending info leaves unset does not overwrite the
            // stored one.
            DeviceInfo2 merged = DeviceInfo2.diff(stored, current);
            if (merged.hasData()) {
               if (merged.getVendor() != null) {
                  this.storage.storeManufacturer(merged.getVendor());
               }

               if (merged.getModel() != null) {
                  this.storage.storeModel(merged.getModel());
               }

               if (merged.getOsVersion() != null) {
                  this.storage.storeOsVersion(merged.getOsVersion());
               }

               if (merged.getSdkVersion() != null) {
                  this.storage.storeAppVersion(merged.getSdkVersion());
               }

               if (merged.getPushType() != null) {
                  this.storage.storePushType(merged.getPushType());
               }

               if (merged.getPushToken() != null) {
                  this.storage.storePushToken(merged.getPushToken());
               }

               if (merged.getInterfaces() != null) {
                  this.storage.storeSupportedInterfaces(merged.getInterfaces());
               }

               if (merged.getOsType() != null) {
                  this.storage.storeOsType(merged.getOsType());
               }

               if (merged.getSecurityCategory() != null) {
                  this.storage.storeSecurityCategory(merged.getSecurityCategory());
               }
            }

            // Cleared before sendPending so that a new upload started by it is not blocked; resent
            // tells the finally block that the flag has already been handled.
            this.deviceInfoSending = false;
            resent = true;
            this.deviceInfoManager.sendPending();
         } catch (RequestMessage | StatusException | MessageSdkException e) {
         } finally {
            if (!resent) {
               this.deviceInfoSending = false;
            }
         }

      }
   }

   /**
    * Records the first registration step: registrationPending and the code are set whatever
    * errorInfo holds, and listeners then receive errorInfo to decide whether to continue with
    * setLabel3.
    */
   @Override
   public void notifyMessage(ErrorInfo errorInfo, String code) {
      this.registrationPending = true;
      this.pendingRegistrationKey = code;
      this.eventListener.notifyRegistrationResult(errorInfo);
   }

   /**
    * Reloads in-memory state from storage. When the stored flag says registered, the steps run in
    * order: deviceId from the stored session key, mobile app id, files, LC counter and sequence,
    * plugin device id, then the checks for missing metadata and deactivated files. Otherwise only
    * the in-memory fields are reset and storage is left untouched.
    */
   private void restoreState() throws MessageSdkException {
      if (this.loadRegisteredState()) {
         this.registered = true;
         this.deviceId = this.getSessionKey();
         this.loadSettings();
         this.loadFilesFromStorage();

         try {
            this.lcMessageStore.initCounter();
         } catch (EventMessage e) {
            throw new MessageSdkException(e.getErrorInfo(), "Error while setting lc Message counter");
         }

         this.lcMessageSequence = this.getStoredLcSequence();
         this.configurePluginDeviceId();
         this.checkMetaData();
         this.checkFiles();
      } else {
         this.registered = false;
         this.deviceId = "";
         this.lcMessageSequence = 0L;
      }
   }

   /**
    * A storage failure yields an empty array, so backend configuration still goes ahead with no
    * stored certificates.
    */
   private Certificate[] loadCertificates() {
      try {
         return this.storage.loadCertificates();
      } catch (StatusException e) {
         return new Certificate[0];
      }
   }

   /**
    * Failures are ignored; the queued info stays with the device info manager and is sent again on
    * the next call.
    */
   private void sendPendingDeviceInfos() {
      try {
         this.deviceInfoManager.sendPending();
      } catch (RequestMessage e) {
      }

   }

   /**
    * Runs before the backend requests in setName, putValue and attachItems, so queued device info
    * and an outstanding start-up sync get another attempt; any exception is ignored so that the
    * request itself still proceeds.
    */
   private void prepareBackend() {
      try {
         this.sendPendingDeviceInfos();
         this.resumeSyncIfNeeded();
      } catch (Exception e) {
      }

   }

   /**
    * Persists a fresh registration. cleanUp runs first and sets registered to false, which lets
    * storeMobileAppId write the id. The registered flag is stored true before restoreState, so
    * restoreState takes its registered branch and loads the just-stored values. After this, the
    * in-memory deviceId is the stored session key (result), while sessionId is what storeDeviceId
    * keeps for getDeviceIdBytes.
    */
   private void completeRegistration(long mobileAppId, String sessionId, String address, BluenetProtocol deviceInfo, RfInterfaces supportedInterfaces, String result) throws MessageSdkException {
      this.cleanUp();
      this.initDeviceInfoManager();
      this.storeMobileAppId(mobileAppId);
      this.setDeviceId(sessionId);
      this.setPushToken(address);
      this.setDeviceInfo(deviceInfo);
      this.storeSessionKey(result);
      this.storeInterfaces(supportedInterfaces);
      this.setRegistered(true);
      this.setOsType(OsType.ANDROID);

      HeaderIcons securityCategory;
      // If detection throws, UNKNOWN is stored so that registration can still complete.
      try {
         securityCategory = this.storage.detectSecurityCategory();
      } catch (Exception e) {
         securityCategory = HeaderIcons.UNKNOWN;
      }

      this.setSecurityCategory(securityCategory);
      this.restoreState();
      this.configurePluginDeviceId();
   }

   /**
    * Final registration step. On success the pending fields are cleared; on failure they stay set
    * and errorInfo is replaced with the failure's info. The finally block always sends a
    * registration acknowledgement, so listeners hear the outcome before any exception reaches the
    * caller.
    */
   @Override
   public void notifyChange(ErrorInfo errorInfo, String result) throws MessageSdkException {
      try {
         this.completeRegistration(this.appId, this.pendingRegistrationKey, this.pushToken, this.deviceInfo, this.supportedInterfaces, result);
         this.pendingRegistrationKey = null;
         this.supportedInterfaces = null;
         this.registrationPending = false;
      } catch (MessageSdkException e) {
         errorInfo = e.getErrorInfo();
         throw new MessageSdkException(e.getErrorInfo(), "Error while finishing registration", e);
      } finally {
         this.eventListener.notifyRegistrationAck(errorInfo);
      }

   }

   public void configurePlugin() throws MessageSdkException {
      try {
         this.pluginBridge.setSdkVersion(this.getSdkVersionBase64());
      } catch (FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while configure plugin", e);
      }
   }

   @Override
   public void markDone(Callback2 listener) {
      this.interfaceManager.onFileDone(listener);
   }

   /**
    * Failure path of the first registration step: it drops the pending state, so setLabel3 refuses
    * and getEndpoint throws until storeValue and notifyMessage run again.
    */
   @Override
   public void addCallback(ErrorInfo errorInfo) {
      this.registrationPending = false;
      this.pendingRegistrationKey = null;
      this.eventListener.notifyRegistrationResult(errorInfo);
   }

   /**
    * Argument order matters: the first value goes to setClientSecret, the second to setDeviceId
    * and the third to setClientId, with certificate validation configured between them.
    */
   public void configureBackend(String backendAddress, String sessionId, String apiKey) throws MessageSdkException {
      try {
         this.backendClient.setClientId(apiKey);
         this.backendClient.setCertificateValidation(this.pinCertificates, this.loadCertificates());
         this.backendClient.setClientSecret(backendAddress);
         this.backendClient.setDeviceId(sessionId);
      } catch (SdkException2 e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while configure backend", e);
      }
   }

   @Override
   public void setCallback(TextListener callback) {
      this.eventListener.addProvisioningListener(callback);
   }

   @Override
   public void addTransformer(FieldListener fld) {
      this.eventListener.addDeviceListener(fld);
   }

   /**
    * Flushes pending work through prepareBackend, then asks the backend for credential info; the
    * answer is expected through callbacks rather than a return value.
    */
   @Override
   public void setName(String newName) throws MessageSdkException {
      try {
         this.prepareBackend();
         this.backendClient.getGoogleCredentialInfo(newName);
      } catch (SdkException2 e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error during the getCredentialInfo process.");
      }
   }

   @Override
   public void queueItem(DataWriteRequest wrap) throws MessageSdkException {
      try {
         this.storage.storeDataWriteRequest(wrap);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store LC Message");
      }
   }

   /**
    * LCPROJ messages from the mobile require a file name; the WRONG_PARAMETER error is not an
    * EventMessage, so it reaches the caller as thrown. The message is stored with the mobile app
    * id and the current deviceId, and with d.UNKNOWN as its device class.
    */
   @Override
   public void encryptPayload(byte[] uid, LcFileType fileType, FileIdentifier fileName) throws MessageSdkException {
      try {
         if (fileType == LcFileType.LCPROJ && fileName == null) {
            ErrorInfo error = ErrorFactory.createError(ResultCode.WRONG_PARAMETER, "Filename must be valid");
            throw new MessageSdkException(error, "Error while store LC message from mobile");
         } else {
            this.lcMessageStore.store(TimeOfDay.MOB, fileType, fileName, this.settingsTimestamp, this.getLabel(), d.UNKNOWN, uid);
         }
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store LC message from mobile");
      }
   }

   @Override
   public void setFilter(String address, ProcessingResult result, String gateId) throws MessageSdkException {
      try {
         this.lcMessageStore.removePending(address, result, gateId);
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while remove pending Lc Messages");
      }
   }

   /**
    * Stores a reader-side LC message under the given device class; unlike encryptPayload it does
    * not check that fileName is non-null before calling the store.
    */
   @Override
   public void decryptPayload(byte[] uid, d deviceClass, FileIdentifier fileName) throws MessageSdkException {
      try {
         this.lcMessageStore.store(TimeOfDay.LCPROJ, LcFileType.LCPROJ, fileName, this.settingsTimestamp, this.getLabel(), deviceClass, uid);
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store LC message from reader");
      }
   }

   /**
    * Passes the number of pending LC messages held by the store to listeners as the slot value for
    * this device class.
    */
   @Override
   public void forget(d deviceClass) {
      int keyIndex = this.getRetryCount();
      this.eventListener.notifyNfcSlotChanged(keyIndex, deviceClass);
   }

   /**
    * Same pattern as setName: pending work is flushed first, and only a failure to start the
    * backend call is thrown.
    */
   @Override
   public void putValue(String type, String key) throws MessageSdkException {
      try {
         this.prepareBackend();
         this.backendClient.prepareGoogleWalletProvisioning(type, key);
      } catch (SdkException2 e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error during the wallet provisioning process.");
      }
   }

   @Override
   public int getStatus() throws MessageSdkException {
      try {
         return this.storage.loadLcMessageCounter();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieve lc message counter");
      }
   }

   /**
    * Called by completeRegistration right after cleanUp, so the device info manager starts the new
    * registration with a reset state.
    */
   public void initDeviceInfoManager() {
      this.deviceInfoManager.reset();
   }

   @Override
   public boolean isRunning() {
      return this.lcMessageStore.isRunning();
   }

   @Override
   public JSONArray getJsonInfo() throws MessageSdkException {
      try {
         return this.storage.loadQueuedLcMessages();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while fetch pending LC Message");
      }
   }

   @Override
   public void removeKey(UUID mobileKeyType, d deviceClass) {
      this.eventListener.notifyConnectionClosed(mobileKeyType, deviceClass);
   }

   @Override
   public void putRecord(CertWriteRequest wrap) throws MessageSdkException {
      try {
         this.storage.storeCertWriteRequest(wrap);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store LC Message");
      }
   }

   @Override
   public JSONArray readHistory() throws MessageSdkException {
      try {
         return this.lcMessageStore.getPendingMessages();
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while fetch pending Lc Messages");
      }
   }

   @Override
   public JSONArray readJsonArray() throws MessageSdkException {
      try {
         return this.storage.loadPendingLcMessages();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while fetch pending LC Message");
      }
   }

   /**
    * Counts pending messages in the LC message store; getRetryCount2 counts processed messages in
    * storage instead.
    */
   @Override
   public int getRetryCount() {
      return this.lcMessageStore.countPending();
   }

   @Override
   public int getRetryCount2() throws MessageSdkException {
      try {
         return this.storage.countProcessedLcMessages();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while fetch count of processed LC Message");
      }
   }

   @Override
   public int computeIndex(int keyIndex) throws MessageSdkException {
      try {
         return this.storage.markLcMessagePending(keyIndex);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while mark LC Message as pending");
      }
   }

   @Override
   public void cancelCallback(ErrorInfo cause) {
      this.eventListener.notifyRegistrationAck(cause);
   }

   @Override
   public void resumeTransfer(SubFileWrapper file, Callback2 callback, d deviceType, long resumePos, long retryTime) {
      this.eventListener.notifyDeviceDataSent(file, callback, deviceType, resumePos, retryTime);
   }

   @Override
   public void resumeFileTransfer(Callback2 file, d deviceType, long resumePos, long retryTime) {
      this.eventListener.notifyDeviceConnected(file, deviceType, resumePos, retryTime);
   }

   @Override
   public void clearCallback(ErrorInfo cause) {
      this.eventListener.notifyAddNeonFileResult(cause);
   }

   @Override
   public void unregister(ErrorInfo errorInfo) {
      this.eventListener.notifyCredentialInfo(errorInfo);
   }

   @Override
   public void removeListener(BaseListener intf) {
      this.eventListener.removeListener(intf);
   }

   @Override
   public List listItems() throws MessageSdkException {
      try {
         return this.fileManager.getFiles();
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting files", e);
      }
   }

   @Override
   public List listItemsByState(Callback2.FileState state) throws MessageSdkException {
      try {
         return this.fileManager.getFilesByState(state);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting files", e);
      }
   }

   /**
    * The value stored here is what restoreState later loads into deviceId through getSessionKey.
    */
   public void storeSessionKey(String supportedInterfaces) throws MessageSdkException {
      try {
         this.storage.storeSessionKey(supportedInterfaces);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store data", e);
      }
   }

   /**
    * The argument is recorded before the overlap check, so a call that is rejected still changes
    * what detach reads. Example: startSync(true) is running, then startSync(false) arrives and
    * only logs; when the first sync ends, detach sees false and reports its result through
    * attachCallback.
    */
   private void startSync(boolean syncFromBackend) {
      this.syncFromBackend = syncFromBackend;
      if (this.synchronizing) {
         this.logDebug("LC message synchronize already ongoing...");
      } else {
         this.synchronizing = true;

         try {
            this.backendClient.synchronizeLcMessages(syncFromBackend);
         } catch (SdkException2 e) {
            this.detach(e.getErrorInfo());
         }

      }
   }

   @Override
   public void removeItem2(Callback2 file) throws MessageSdkException {
      try {
         this.fileManager.activateFile(file);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while activate file " + file, e);
      }
   }

   @Override
   public void setFilter2(FileDataSet data_set) throws MessageSdkException {
      try {
         this.fileManager.handleFileUpdate(data_set);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while handling file update from server");
      }
   }

   @Override
   public void scheduleAt(long value, a_2 addressingMode, d rfInterface) {
      this.eventListener.notifyAddressedRequest(value, addressingMode, rfInterface);
   }

   @Override
   public void scheduleLater(long value, a_2 addressingMode, d rfInterface) {
      this.eventListener.notifyAddressedResponse(value, addressingMode, rfInterface);
   }

   @Override
   public boolean hasPending() {
      return this.lcMessageStore.hasPending();
   }

   /**
    * The info is always handed to the manager, but it is only sent now if no upload is in flight;
    * otherwise removeCallback sends it after the current upload's result.
    */
   public void storeDeviceInfoAndSend(DeviceInfo2 current) throws MessageSdkException {
      current.hasData();
      this.deviceInfoManager.setPending(current);
      if (!this.deviceInfoSending) {
         try {
            this.deviceInfoManager.sendPending();
         } catch (RequestMessage e) {
            throw new MessageSdkException(e.getErrorInfo(), "Error while send device infos to backend");
         }
      }

   }

   public String getSessionKey() throws MessageSdkException {
      try {
         return this.storage.loadSessionKey();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieve stored data", e);
      }
   }

   public long getStoredLcSequence() throws MessageSdkException {
      try {
         return this.storage.loadLcMessageSequence();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieve stored data", e);
      }
   }

   /**
    * Returns the in-memory deviceId, which restoreState sets from the stored session key and
    * cleanUp clears; LC messages are stored under this value.
    */
   @Override
   public String getLabel() {
      return this.deviceId;
   }

   @Override
   public boolean isAllowed(d deviceClass) throws MessageSdkException {
      try {
         return this.interfaceManager.isEnabled(deviceClass);
      } catch (NotificationMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while check if the interface is enabled", e);
      }
   }

   /**
    * Returns the mobile app id field loaded by loadSettings or set by storeMobileAppId.
    */
   @Override
   public long getDuration() {
      return this.settingsTimestamp;
   }

   @Override
   public DeviceInfo2 getCache() throws MessageSdkException {
      try {
         return this.deviceInfoManager.getCurrent();
      } catch (RequestMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   @Override
   public DeviceInfo2 getStore() throws MessageSdkException {
      try {
         return this.deviceInfoManager.getStored();
      } catch (RequestMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   @Override
   public BluenetProtocol getOptions() throws MessageSdkException {
      try {
         return this.storage.loadPushType();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   @Override
   public String getVersion() throws MessageSdkException {
      try {
         return this.storage.loadDeviceVersion();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   @Override
   public OsType getOsType() throws MessageSdkException {
      try {
         return this.storage.loadOsType();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting OsType from storage", e);
      }
   }

   @Override
   public void setEnabled(boolean enabled) {
      this.interfaceManager.setEnabled(enabled);
   }

   /**
    * The field is assigned before the storage write, so if the write fails memory already holds
    * the new id.
    */
   public void setDeviceId(String deviceId) throws MessageSdkException {
      try {
         this.deviceId = deviceId;
         this.storage.storeDeviceId(deviceId);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store data", e);
      }
   }

   @Override
   public void startTransfer(SubFileWrapper file, Callback2 callback, d deviceType, long startPos, long retryTime) {
      this.eventListener.notifyDeviceData(file, callback, deviceType, startPos, retryTime);
   }

   @Override
   public void startFileTransfer(Callback2 file, d deviceType, long startPos, long retryTime) {
      this.eventListener.notifyDeviceStatus(file, deviceType, startPos, retryTime);
   }

   @Override
   public void notifyFileChanged(Callback2 file) {
      this.eventListener.notifyDeviceRemoved(file);
   }

   @Override
   public void notifyEvent(WalletCredentialInfo type, ConnectCredentialInfo data) {
      this.eventListener.notifyBackendData(type, data);
   }

   @Override
   public RfInterfaces getSettings() throws MessageSdkException {
      try {
         return this.storage.loadSupportedInterfaces();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while the supported interfaces from storage", e);
      }
   }

   /**
    * Asks the plugin for its live interfaces, whereas getSettings returns the set saved in
    * storage.
    */
   @Override
   public RfInterfaces getConfig() throws MessageSdkException {
      try {
         return this.pluginBridge.getSupportedInterfaces();
      } catch (FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while the supported interfaces from plugin", e);
      }
   }

   public void storeInterfaces(RfInterfaces interfaces) throws MessageSdkException {
      try {
         this.storage.storeSupportedInterfaces(interfaces);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while store supported rf Interfaces", e);
      }
   }

   /**
    * Tells listeners that a backend Neon file sync is starting; pause() calls it just before the
    * backend request.
    */
   public void notifyIdle() {
      this.eventListener.notifyBackendReset();
   }

   @Override
   public void addListener(ErrorInfo errorInfo) {
   }

   /**
    * Synchronized with logRecord, so a caller never sees the flag while initialisation is half
    * done.
    */
   @Override
   public synchronized boolean canSend() {
      return this.initialized;
   }

   /**
    * Must be called before the first logRecord, because the plugin bridge and storage are built
    * from this context.
    */
   @Override
   public synchronized void attachContext(Context c) {
      this.context = c;
   }

   /**
    * Initialises or reconnects the SDK; flush() and attachContext() must have run first. The first
    * call creates the bridge and storage and restores stored state, and every call reconnects the
    * bridge and reconfigures the backend. Only FailureException and StatusException are wrapped
    * here; MessageSdkException from the helper methods passes through, leaving initialized false
    * so that a later call starts over.
    */
   @Override
   public synchronized void logRecord(long mobileAppId, String token, String clientId, String baseURL) throws MessageSdkException {
      try {
         if (!this.initialized) {
            // The bridge is created first because setting the security category and
            // configurePlugin need it, and restoreState also needs the storage created next.
            this.pluginBridge = new NativePluginBridge(this.context);
            this.pluginBridge.setListener(this);
            this.pluginBridge.initialize();
            this.storage = new PayloadStorage(this.context, this);
            this.storage.initialize();
            HeaderIcons securityCategory = this.storage.detectSecurityCategory();
            this.pluginBridge.setSecurityCategory(securityCategory);
            this.configurePlugin();
            this.restoreState();
         }

         // Runs on every call, so repeating logRecord after initialisation only reconnects the
         // bridge and reapplies the backend settings.
         this.pluginBridge.connect();
         this.configureBackend(token, clientId, baseURL);
         if (!this.initialized) {
            this.storeMobileAppId(mobileAppId);
            // A restored registration resends current device info, and leftover LC messages start
            // a backend-driven sync; syncAfterRegistration keeps prepareBackend retrying it until
            // a successful detach.
            if (this.isConnected()) {
               this.configurePluginSetup();
               if (this.hasPending()) {
                  this.syncAfterRegistration = true;
                  this.startSync(true);
               }
            }
         }

         // appId changes on every call, while the stored mobile app id stays fixed once
         // registered, because storeMobileAppId skips its write then.
         this.appId = mobileAppId;
         this.initialized = true;
      } catch (FailureException | StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while initialize the SDK", e);
      }
   }

   public void configurePluginSetup() throws MessageSdkException {
      this.storeDeviceInfoAndSend(this.getCache());
   }

   /**
    * Decodes the stored device id (the sessionId saved by completeRegistration) into the bytes
    * that configurePluginDeviceId sends to the plugin.
    */
   public byte[] getDeviceIdBytes() throws MessageSdkException {
      try {
         return ErrorFactory.decodeDeviceId(this.getStoredDeviceId());
      } catch (ConversionException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting device id");
      }
   }

   public String getStoredDeviceId() throws MessageSdkException {
      try {
         return this.storage.loadDeviceId();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieve stored data", e);
      }
   }

   public boolean loadRegisteredState() throws MessageSdkException {
      try {
         return this.storage.loadRegistered();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieve stored data", e);
      }
   }

   @Override
   public void sync() throws MessageSdkException {
      try {
         this.lcMessageStore.removeProcessed();
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while remove processed Lc Messages");
      }
   }

   @Override
   public void close() throws MessageSdkException {
      try {
         this.lcMessageStore.markPending();
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while mark LC messages pending");
      }
   }

   @Override
   public void refresh() throws MessageSdkException {
      try {
         this.lcMessageStore.removeAllPending();
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while remove pending Lc Messages");
      }
   }

   @Override
   public JSONArray getJsonStatus() throws MessageSdkException {
      try {
         return this.lcMessageStore.getProcessed();
      } catch (EventMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while get all processed Lc Messages");
      }
   }

   @Override
   public HeaderIcons getSecurityCategory() throws MessageSdkException {
      try {
         return this.storage.loadSecurityCategory();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error getting security category", e);
      }
   }

   @Override
   public boolean isConnected() {
      return this.registered;
   }

   @Override
   public HeaderIcons getCurrentKeys() {
      return this.storage.detectSecurityCategory();
   }

   /**
    * A no-op once registered: the persisted id and settingsTimestamp then keep the value from
    * registration. Example: registered with 7, a later logRecord(9) leaves settingsTimestamp at 7
    * and only sets appId to 9.
    */
   public void storeMobileAppId(long mobileAppId) throws MessageSdkException {
      try {
         if (!this.isConnected()) {
            this.storage.storeMobileAppId(mobileAppId);
            this.settingsTimestamp = mobileAppId;
         }
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error storing mobile app id", e);
      }
   }

   public void setOsType(OsType osType) throws MessageSdkException {
      try {
         this.storage.storeOsType(osType);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while setting OsType to storage", e);
      }
   }

   public void setDeviceInfo(BluenetProtocol deviceInfo) throws MessageSdkException {
      try {
         this.storage.storePushType(deviceInfo);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while setting push token", e);
      }
   }

   @Override
   public void setLabel2(Callback2 file, boolean activate) throws MessageSdkException {
      try {
         this.fileManager.deactivateFile(file, activate);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while deactivate file " + file, e);
      }
   }

   /**
    * The plugin's queue-full error is passed on unchanged so that callers can tell it apart; every
    * other plugin failure becomes a GENERAL_ERROR that carries the cause.
    */
   @Override
   public void sendBytes(byte[] data, LcMessageMode lcMessageMode, d deviceClass) throws MessageSdkException {
      try {
         this.pluginBridge.sendMessage(data, lcMessageMode, deviceClass);
      } catch (FailureException e) {
         ErrorInfo errorInfo = h_2.LC_MESSAGE_QUEUE_FULL.b() == e.getErrorInfo().getError().getCode() ? e.getErrorInfo() : ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error while sending message", e);
         throw new MessageSdkException(errorInfo, "Error while sending message", e);
      }
   }

   @Override
   public void open() throws MessageSdkException {
      try {
         this.storage.clearProcessedLcMessages();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while clear all processed LC Message");
      }
   }

   /**
    * Ends a Neon file sync: syncRunning is always reset so pause() can start again, but forceSync
    * is cleared only on success, which keeps the next sync forced after a failure.
    */
   @Override
   public void attachCallback(ErrorInfo errorInfo) {
      if (errorInfo.isSuccess()) {
         this.forceSync = false;
      }

      this.syncRunning = false;
      this.eventListener.notifySyncResult(errorInfo);
   }

   @Override
   public void retryItem(Callback2 file) throws MessageSdkException {
      try {
         this.storage.removeFile(file);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while removing file " + file, e);
      }
   }

   @Override
   public void storeItem(Callback2 file) throws MessageSdkException {
      try {
         this.storage.storeFile(file);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while storing file " + file, e);
      }
   }

   @Override
   public void removeItem(Callback2 file) throws MessageSdkException {
      try {
         this.fileManager.resetFileState(file);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while resetting file states" + file, e);
      }
   }

   /**
    * The interface manager is updated before listeners are notified, so the new state is already
    * recorded when they receive the change.
    */
   @Override
   public void updateState(d interfaceType, RfInterfaceState interfaceStringId) {
      this.interfaceManager.updateState(interfaceType, interfaceStringId);
      this.eventListener.notifyRfStateChanged(interfaceType, interfaceStringId);
   }

   @Override
   public void saveItem(Callback2 file) throws MessageSdkException {
      try {
         this.pluginBridge.setFileState(file);
      } catch (FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while setting file state " + file, e);
      }
   }

   @Override
   public String getName() throws MessageSdkException {
      try {
         return this.storage.loadDeviceName();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while retrieving device infos", e);
      }
   }

   public void loadSettings() throws MessageSdkException {
      try {
         this.settingsTimestamp = this.storage.loadMobileAppId();
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while loading settings from storage", e);
      }
   }

   @Override
   public boolean isReady() {
      return this.interfaceManager.isReady();
   }

   public void setSecurityCategory(HeaderIcons securityCategory) throws MessageSdkException {
      try {
         this.storage.storeSecurityCategory(securityCategory);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error getting security category", e);
      }
   }

   /**
    * Unlike setDeviceId, the field changes only after the storage write succeeds, so memory and
    * storage agree when the write fails.
    */
   public void setRegistered(boolean registered) throws MessageSdkException {
      try {
         this.storage.storeRegistered(registered);
         this.registered = registered;
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while setting stored data", e);
      }
   }

   public void loadFilesFromStorage() throws MessageSdkException {
      try {
         this.fileManager.loadFiles();
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while loading files from storage", e);
      }
   }

   /**
    * Wipes registration state in a fixed order: managed files, interface state, in-memory flags,
    * plugin, storage, and finally the security category is written back from a fresh detection. If
    * any step throws, the later steps do not run; a plugin failure, for example, leaves storage as
    * it was while registered is already false.
    */
   public void cleanUp() throws MessageSdkException {
      try {
         this.fileManager.clear();
         this.interfaceManager.reset();
         this.registered = false;
         this.deviceId = "";
         this.pluginBridge.cleanUp();
         this.storage.clear();
         PayloadStorage storage = this.storage;
         storage.resetSecurityCategory(storage.detectSecurityCategory());
      } catch (StatusException | FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while clean up", e);
      }
   }

   // Requests a forced sync when the plugin reports a file the file manager cannot resolve
   public void checkMetaData() throws MessageSdkException {
      // Stops at the first plugin file name the file manager cannot resolve; a single unresolved
      // name is enough to force the next Neon file sync.
      try {
         for (ProjectFileName fileName : this.pluginBridge.getFileNames()) {
            try {
               this.fileManager.getFileByName(fileName);
            } catch (ResponseMessage e) {
               this.metaDataIncomplete = true;
               return;
            }
         }
      } catch (FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while checking meta data ", e);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error", e);
         throw new MessageSdkException(errorInfo, "Error while checking meta data", e);
      }
   }

   // Activated files that the plugin does not report as activated (or does not know) are handed back to the file manager
   public void checkFiles() throws MessageSdkException {
      try {
         for (Callback2 file : this.fileManager.getStoredFiles()) {
            // Only files whose record marks them enabled are compared with the plugin's view.
            if (!file.isEnabledFromRecord()) {
               continue;
            }

            ProjectFileName fileName = new ProjectFileName(file.getFileInfo().getProject(), file.getFileInfo().getName());
            // Starts as true, so a FILE_NOT_FOUND answer from the plugin counts as deactivated;
            // any other plugin error is rethrown and ends the whole check through the outer catch.
            boolean deactivated = true;
            try {
               deactivated = !this.pluginBridge.getFileStatus(fileName).isVerbose();
            } catch (FailureException e) {
               if (e.getErrorInfo().getError().getCode() != h_2.FILE_NOT_FOUND.b()) {
                  throw new FailureException(e.getErrorInfo());
               }
            }

            if (deactivated) {
               this.fileManager.handleDeactivatedFile(file);
            }
         }
      } catch (ResponseMessage | FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while checking files ", e);
      } catch (Exception e) {
         ErrorInfo errorInfo = ErrorFactory.createErrorWithCause(ResultCode.GENERAL_ERROR, "Error", e);
         throw new MessageSdkException(errorInfo, "Error while checking files", e);
      }
   }

   @Override
   public Callback2 resolveItem(ProjectFileName projectFileName) throws MessageSdkException {
      try {
         return this.fileManager.getFileByName(projectFileName);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error getting file with filename " + projectFileName, e);
      }
   }

   @Override
   public Callback2 findItemByDefinition(FileDefinitionId definitionId) throws MessageSdkException {
      try {
         return this.fileManager.getFileByDefinitionId(definitionId);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error getting file with file definition id " + definitionId, e);
      }
   }

   @Override
   public boolean isValid(d interfaceType) throws MessageSdkException {
      try {
         return this.interfaceManager.isActivated(interfaceType);
      } catch (NotificationMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while check if the interface is activated", e);
      }
   }

   public void configurePluginDeviceId() throws MessageSdkException {
      try {
         this.pluginBridge.setDeviceId(this.getDeviceIdBytes());
      } catch (FailureException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while configure plugin", e);
      }
   }

   @Override
   public Callback2 findItem(FileIdentifier id) throws MessageSdkException {
      try {
         return this.fileManager.getFile(id);
      } catch (ResponseMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while getting file " + id, e);
      }
   }

   @Override
   public void sendRequest(String value, BluenetProtocol deviceInfo) throws MessageSdkException {
      DeviceInfo2 device = new DeviceInfo2();
      device.setPushToken(value);
      device.setPushType(deviceInfo);
      this.storeDeviceInfoAndSend(device);
   }

   public void setPushToken(String pushToken) throws MessageSdkException {
      try {
         this.storage.storePushToken(pushToken);
      } catch (StatusException e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while setting push token", e);
      }
   }

   /**
    * Activates the interface with the stored mobile app id in MobileAppIdMode; deactivate below
    * uses the same id and mode.
    */
   @Override
   public void checkout(d deviceClass) throws MessageSdkException {
      try {
         this.interfaceManager.activate(this.settingsTimestamp, a_2.MobileAppIdMode, deviceClass);
      } catch (NotificationMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while activating the interface", e);
      }
   }

   @Override
   public void deactivate(d deviceClass) throws MessageSdkException {
      try {
         this.interfaceManager.deactivate(this.settingsTimestamp, a_2.MobileAppIdMode, deviceClass);
      } catch (NotificationMessage e) {
         throw new MessageSdkException(e.getErrorInfo(), "Error while deactivating the interface", e);
      }
   }

   /**
    * Requests adding a file on the backend. Only files in the available or rejected state proceed.
    * The definition reference is built from the file's project and file ids, and a null argument
    * list selects the overload without it. Every failure, including unexpected runtime errors, is
    * reported to listeners through clearCallback instead of being thrown.
    */
   @Override
   public void attachItems(Callback2 file, List argument) {
      try {
         this.prepareBackend();
         Callback2.FileState state = file.getFileState();
         if (state != Callback2.FileState.available && state != Callback2.FileState.rejected) {
            this.clearCallback(ErrorFactory.createError(ResultCode.WRONG_FILE_STATE, "File has wrong state " + file.getFileState()));
            return;
         }

         FileDefinitionRef ref = new FileDefinitionRef(file.getDefinitionId().getProjectId(), file.getDefinitionId().getFileId());
         if (argument == null) {
            this.backendClient.addFile(ref);
         } else {
            this.backendClient.addFile(ref, argument);
         }
      } catch (SdkException2 e) {
         this.clearCallback(e.getErrorInfo());
      } catch (Exception e) {
         this.clearCallback(ErrorFactory.createDefaultError(ResultCode.GENERAL_ERROR));
      }

   }
}
