/*
 * Declares the calls that the SDK core makes on its LC plugin: registering a listener, setup with
 * security category, SDK version and device id, the plugin's lifecycle, radio interfaces switched
 * per mobile app id, outgoing messages and text commands, and project file queries. Only
 * setListener and start declare no FailureException, so every other call must handle it.
 */
package bridge;

import com.telmerex.mobile.sdk.E.a_2;
import com.telmerex.mobile.sdk.E.d;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.failure.FailureException;
import com.telmerex.mobile.sdk.status.HeaderIcons;

import app.options.ServiceOptions;
import app.telmerex.model.ProjectFileName;
import app.telmerex.model.RfInterfaces;
import core.SdkClient;
import files.Callback2;

import java.util.List;

/**
 * The SDK core's side of its LC plugin (the reader sessions, their files and the radio
 * interfaces): what core.SdkCoreFunctions asks of it. The plugin's events reach the listener.
 */
public interface PluginBridge {
   void setListener(SdkClient listener);

   void initialize() throws FailureException;

   void connect() throws FailureException;

   void start();

   void cleanUp() throws FailureException;

   void setSecurityCategory(HeaderIcons securityCategory) throws FailureException;

   void setSdkVersion(byte[] sdkVersion) throws FailureException;

   void setDeviceId(byte[] deviceId) throws FailureException;

   RfInterfaces getSupportedInterfaces() throws FailureException;

   /**
    * The boolean reports the plugin's answer for one mobile app id, addressing mode and radio
    * interface; deactivateInterface mirrors it.
    */
   boolean activateInterface(long mobileAppId, a_2 addressingMode, d rfInterface) throws FailureException;

   boolean deactivateInterface(long mobileAppId, a_2 addressingMode, d rfInterface) throws FailureException;

   void sendMessage(byte[] data, LcMessageMode mode, d rfInterface) throws FailureException;

   /**
    * Sends a free-form text command and returns the plugin's text reply.
    */
   String sendCommand(String command) throws FailureException;

   void setFileState(Callback2 file) throws FailureException;

   List<ProjectFileName> getFileNames() throws FailureException;

   ServiceOptions getFileStatus(ProjectFileName fileName) throws FailureException;
}
