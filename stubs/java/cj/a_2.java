package cj;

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
 * Stand-in for the Telmerex mobile SDK's manager interface, whose implementation (the SDK core)
 * the first commit lacks. Only the members that TelmerexWrapperImpl calls, under the names it
 * calls them by.
 */
public interface a_2 {
    /** Enables or disables the SDK. */
    void E(boolean enabled) throws SdkException;

    /** Confirms a pending registration with the token the user received. */
    void F(String token);

    /** Activates or deactivates a neon file. */
    void y(NeonFile file, boolean active) throws SdkException;

    /** The neon files in the given state. */
    List<NeonFile> z(NeonFileState state) throws SdkException;

    /** Activates or deactivates a radio interface. */
    void G(RfInterface rfInterface, boolean active) throws SdkException;

    /** Sends a message to the reader connected over the interface. */
    void H(byte[] message, LcMessageMode mode, RfInterface rfInterface) throws SdkException;

    /** Sets the parameters of a neon file. */
    void C(NeonFile file, List<NeonFileParam> params);

    /** Sends a message for a neon file to the backend. */
    void I(byte[] message, NeonFile file) throws SdkException;

    /** Starts a registration for the address, confirmed by the given method. */
    void J(String address, LcConfirmationMethod method);

    /** Unregisters the SDK. */
    void D();

    /** The number of messages waiting for the backend. */
    int K() throws SdkException;

    /** Asks the backend for the credential info of a token. */
    void d(String token);

    /** Starts a wallet provisioning with the linking and credential tokens. */
    void j(String linkingToken, String credentialToken);

    /** Synchronizes the neon files with the backend. */
    void n();

    /** Passes the push token to the backend. */
    void o(String token, PushType pushType) throws SdkException;

    void p(RfStateListener listener) throws SdkException;

    void q(DataListener listener) throws SdkException;

    /** Whether the SDK is registered with its backend. */
    boolean r() throws SdkException;

    /** Whether the radio interface is active. */
    boolean s(RfInterface rfInterface) throws SdkException;

    void t(ConnectionListener listener) throws SdkException;

    /** Registers the mobile app with its backend, as the given user. */
    void u(long mobileAppId, String userName, String password, String backendUrl) throws SdkException;

    void v(BaseListener listener);

    void B(FieldListener listener) throws SdkException;

    void x(SessionListener listener) throws SdkException;

    void A(TextListener listener) throws SdkException;

    String getVersion();
}
