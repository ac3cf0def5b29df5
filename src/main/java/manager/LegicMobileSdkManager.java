package manager;

import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.PushType;
import com.telmerex.mobile.sdk.api.types.RfInterface;

import contract.NeonFileParam;

import evlelio.BaseListener;
import evlelio.ConnectionListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.RfStateListener;
import evlelio.SessionListener;
import evlelio.TextListener;

import java.util.List;

import sdk.contract.NeonFile;

/**
 * The Telmerex mobile SDK's manager, as telmerex.TelmerexSdk implements it and the partner SDK's
 * com.sollavia.sdk.wrapper.TelmerexWrapperImpl calls it. Requests answered by the backend
 * (registration, its confirmation, unregistration, synchronization, credential info, wallet
 * provisioning, file requests) declare no exception: their results and failures reach the listeners.
 */
public interface LegicMobileSdkManager {
    /** Starts the SDK for the mobile app with its backend user, password and URL. */
    void logRecord(long mobileAppId, String userName, String password, String backendUrl) throws SdkException;

    void setEnabled(boolean enabled) throws SdkException;

    /** Starts a registration for the address, confirmed by the given method. */
    void requestConfirmation(String address, LcConfirmationMethod method);

    /** Confirms a pending registration with the token the user received. */
    void setName(String token);

    /** Unregisters the SDK. */
    void stop();

    /** Synchronizes with the backend. */
    void pause();

    /** Asks the backend for the credential info of a token. */
    void setLabel(String token);

    /** Starts a wallet provisioning with the linking and credential tokens. */
    void putValue(String linkingToken, String credentialToken);

    /** The number of LC messages waiting for the backend. */
    int getMode() throws SdkException;

    void registerPushToken(String pushToken, PushType pushType) throws SdkException;

    /** Whether the SDK is registered with its backend. */
    boolean isConnected() throws SdkException;

    boolean isInterfaceActive(RfInterface rfInterface) throws SdkException;

    void setRfInterfaceActive(RfInterface rfInterface, boolean active) throws SdkException;

    void sendLcMessage(byte[] message, LcMessageMode mode, RfInterface rfInterface) throws SdkException;

    void sendLcMessageToBackend(byte[] message, NeonFile file) throws SdkException;

    /** Requests a neon file with its parameters. */
    void attachItems(NeonFile file, List<NeonFileParam> params);

    void setFileActive(NeonFile file, boolean active) throws SdkException;

    List<NeonFile> listItems(NeonFileState state) throws SdkException;

    void addRfStateListener(RfStateListener listener) throws SdkException;

    void addDataListener(DataListener listener) throws SdkException;

    void addConnectionListener(ConnectionListener listener) throws SdkException;

    void addFieldListener(FieldListener listener) throws SdkException;

    void addSessionListener(SessionListener listener) throws SdkException;

    void setTextListener(TextListener listener) throws SdkException;

    /** Removes the listener from every list that holds it. */
    void removeListener(BaseListener listener);

    String getVersion();
}
