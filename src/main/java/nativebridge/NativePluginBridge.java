package nativebridge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telmerex.mobile.sdk.C.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.E.e_2;
import com.telmerex.mobile.sdk.E.f_2;
import com.telmerex.mobile.sdk.F.j_2;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.failure.FailureException;
import com.telmerex.mobile.sdk.provider.ActivityDeliveryPassBinding;
import com.telmerex.mobile.sdk.rf.RfInterfaceState;
import com.telmerex.mobile.sdk.status.HeaderIcons;

import app.options.ServiceOptions;
import app.sdk.session.SessionController;
import app.sdk.session.SessionListener;
import app.session.ReaderSession;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import bridge.PluginBridge;
import core.SdkClient;
import files.Callback2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The SDK core's LC plugin: the reader session (app.session.ReaderSession) with its file store
 * and radio interfaces. The core's requests become the session's calls, a session failure the
 * core's FailureException, and the session's events the core's (the listener's) calls.
 */
public class NativePluginBridge implements PluginBridge, SessionListener {
   private final Context context;
   private final SessionController plugin;
   private SdkClient listener;

   public NativePluginBridge(Context context) {
      this.context = context;
      this.plugin = new ReaderSession(context, this);
   }

   @Override
   public void setListener(SdkClient listener) {
      this.listener = listener;
   }

   @Override
   public void initialize() throws FailureException {
      try {
         plugin.reset();
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   @Override
   public void connect() throws FailureException {
      try {
         plugin.connect();
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** Starts the radio libraries (BLE, then NFC card emulation). */
   @Override
   public void start() {
      plugin.close();
   }

   /** Releases the file store, forgets the files and the device id, stops the radios. */
   @Override
   public void cleanUp() throws FailureException {
      try {
         plugin.disconnect();
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** The plugin's file store protects its keys as the phone can: an unknown category in software. */
   @Override
   public void setSecurityCategory(HeaderIcons securityCategory) throws FailureException {
      ActivityDeliveryPassBinding protection = securityCategory == HeaderIcons.HW_PROTECTION
            ? ActivityDeliveryPassBinding.HW_PROTECTION
            : securityCategory == HeaderIcons.SW_PROTECTION ? ActivityDeliveryPassBinding.SW_PROTECTION
            : ActivityDeliveryPassBinding.SW_PROTECTION;
      try {
         plugin.acceptRequest(protection);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** The LC file commands answer a wrong API version with these bytes. */
   @Override
   public void setSdkVersion(byte[] sdkVersion) {
      plugin.storeCertificate(sdkVersion);
   }

   /** The BLE library starts with these bytes. */
   @Override
   public void setDeviceId(byte[] deviceId) {
      plugin.applyKey(deviceId);
   }

   /** What the phone's hardware offers: Bluetooth LE (both roles) and NFC card emulation. */
   @Override
   public RfInterfaces getSupportedInterfaces() {
      PackageManager pm = context.getPackageManager();
      boolean ble = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
      boolean hce = pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
      return new RfInterfaces(ble, ble, ble, hce);
   }

   @Override
   public boolean activateInterface(long mobileAppId, com.telmerex.mobile.sdk.E.a_2 addressingMode, d rfInterface) throws FailureException {
      try {
         return plugin.startSession(mobileAppId, addressingMode, rfInterface);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   @Override
   public boolean deactivateInterface(long mobileAppId, com.telmerex.mobile.sdk.E.a_2 addressingMode, d rfInterface) throws FailureException {
      try {
         return plugin.stopSession(mobileAppId, addressingMode, rfInterface);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** Queued on the interface's session for its reader; the session keeps no message mode. */
   @Override
   public void sendMessage(byte[] data, LcMessageMode mode, d rfInterface) throws FailureException {
      try {
         plugin.writeChunk(data, null, rfInterface);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** An LC file command as JSON, answered as JSON. */
   @Override
   public String sendCommand(String command) throws FailureException {
      try {
         return plugin.lookupValue(command);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   /** The plugin keeps a file's activation as its mobile access option (ServiceOptions.isVerbose). */
   @Override
   public void setFileState(Callback2 file) throws FailureException {
      try {
         ProjectFileName name = new ProjectFileName(file.getFileInfo().getProject(), file.getFileInfo().getName());
         plugin.updateFile(name, false, file.isEnabledFromRecord(), false);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      } catch (Exception e) {
         throw new FailureException(core.ErrorFactory.createErrorWithCause(com.telmerex.mobile.sdk.error.ResultCode.FILE_INVALID, "File name not valid", e));
      }
   }

   @Override
   public List<ProjectFileName> getFileNames() throws FailureException {
      try {
         List<ProjectFileName> names = new ArrayList<>();
         for (Object name : plugin.listFiles()) {
            names.add((ProjectFileName) name);
         }
         return names;
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   @Override
   public ServiceOptions getFileStatus(ProjectFileName fileName) throws FailureException {
      try {
         return plugin.openFile(fileName);
      } catch (a_2 e) {
         throw new FailureException(e.getErrorInfo());
      }
   }

   // The session's events.

   @Override
   public void onMessageReceived(long remoteId, com.telmerex.mobile.sdk.E.a_2 addressingMode, d rfInterface) {
      listener.scheduleAt(remoteId, addressingMode, rfInterface);
   }

   @Override
   public void onMessageSent(long remoteId, com.telmerex.mobile.sdk.E.a_2 addressingMode, d rfInterface) {
      listener.scheduleLater(remoteId, addressingMode, rfInterface);
   }

   @Override
   public void onDataReceived(byte[] data, f_2 chunk, d rfInterface, UUID sessionId) {
      listener.writeBytes(data, rfInterface);
   }

   @Override
   public void onStatusChanged(ErrorInfo errorInfo, UUID sessionId, d rfInterface) {
      listener.bindDevice(errorInfo, sessionId, rfInterface);
   }

   @Override
   public void onSessionClosed(UUID sessionId, d rfInterface) {
      listener.removeKey(sessionId, rfInterface);
   }

   @Override
   public void onStateChanged(d rfInterface, j_2 advertisement) {
      listener.bindSession(rfInterface, advertisement);
   }

   /**
    * The radio library's state, as app.hce.HceLib reports it: its start on a switched-on radio
    * (InitDone), the radio off (ErrorNotActivated), no such radio, and a service on the interface
    * active or not (Enabled, Disabled); connections and general errors change no state.
    */
   @Override
   public void onError(d rfInterface, e_2 state) {
      switch (state) {
         case InterfaceStateInitDone:
            listener.updateState(rfInterface, RfInterfaceState.HW_ENABLED);
            break;
         case InterfaceStateErrorNotActivated:
            listener.updateState(rfInterface, RfInterfaceState.NOT_HW_ENABLED);
            break;
         case InterfaceStateErrorNotSupported:
            listener.updateState(rfInterface, RfInterfaceState.NOT_SUPPORTED);
            break;
         case InterfaceStateEnabled:
            listener.updateState(rfInterface, RfInterfaceState.ACTIVATED);
            break;
         case InterfaceStateDisabled:
            listener.updateState(rfInterface, RfInterfaceState.DEACTIVATED);
            break;
         default:
            break;
      }
   }

   /** A reader's read request, by project id or by mobile app id. */
   @Override
   public void onRetry(UUID sessionId, long requestId, com.telmerex.mobile.sdk.E.a_2 addressingMode, int maxAttempts, d rfInterface) {
      if (addressingMode == com.telmerex.mobile.sdk.E.a_2.ProjectIdMode) {
         listener.prepareKey(sessionId, requestId, maxAttempts, rfInterface);
      } else {
         listener.finishKey(sessionId, requestId, maxAttempts, rfInterface);
      }
   }

   // The plugin's LC engine, which would raise the events below, is not in this repository.

   @Override
   public void onKeyReceived(byte[] key, d rfInterface, UUID sessionId) {
   }

   /** Nothing here can verify a signature, so none is accepted. */
   @Override
   public boolean verifySignature(byte[] signature, d rfInterface, ProjectFileName fileName, UUID sessionId) {
      return false;
   }

   @Override
   public void onPayload(f_2 chunk, d rfInterface, UUID sessionId) {
   }

   @Override
   public void onFileUpdate(ProjectFileName filePath, ProjectFileName fileName, boolean success, d rfInterface, UUID sessionId, long value, long timestamp) {
   }

   @Override
   public void onFileTransfer(ProjectFileName filePath, ProjectFileName fileName, boolean success, d rfInterface, UUID sessionId, long value, long timestamp) {
   }
}
