package cj;

import android.content.Context;

import com.telmerex.mobile.sdk.api.exception.SdkException;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.api.types.LcMessageMode;
import com.telmerex.mobile.sdk.api.types.NeonFileState;
import com.telmerex.mobile.sdk.api.types.PushType;
import com.telmerex.mobile.sdk.api.types.RfInterface;
import com.telmerex.mobile.sdk.api.types.RfInterfaceState;
import com.telmerex.mobile.sdk.api.types.SdkError;
import com.telmerex.mobile.sdk.api.types.SdkErrorReason;

import contract.NeonFileParam;

import evlelio.BaseListener;
import evlelio.ConnectionListener;
import evlelio.DataListener;
import evlelio.FieldListener;
import evlelio.RfStateListener;
import evlelio.SessionListener;
import evlelio.TextListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import manager.LegicMobileSdkManager;

import sdk.contract.ErrorStatus;
import sdk.contract.NeonFile;
import sdk.impl.SdkErrorInfo;
import sdk.impl.SdkStatus;

/**
 * Stand-in for the Telmerex mobile SDK's entry point, whose core (the readers over BLE and NFC and
 * the Telmerex backend) the first commit lacks. The manager it gives keeps the SDK's state on the
 * device: the registration, the radio interfaces and the listeners, and answers each request
 * through the listeners as the SDK does. With no backend, nothing deploys neon files, and requests
 * that need the backend's data (credential info, wallet provisioning) fail with a
 * BACKEND_COMMUNICATION_ERROR; with no reader, messages for a reader are only reported as sent.
 */
public final class b_2 {
    /** The SDK version that this stand-in answers with. */
    static final String VERSION = "3.3.0.0";

    private static LegicMobileSdkManager instance;

    private b_2() {
    }

    /**
     * One manager for the process, as the SDK keeps; the context is used only for the first call.
     */
    public static synchronized LegicMobileSdkManager a(Context context) {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    static final class Manager implements LegicMobileSdkManager {
        private final List<BaseListener> listeners = new CopyOnWriteArrayList<>();
        /** Hear the registration and synchronization results. */
        private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
        /** Hear the wallet results, as the SDK keeps its provisioning listeners apart. */
        private final List<TextListener> walletListeners = new CopyOnWriteArrayList<>();
        private final Set<RfInterface> activeInterfaces = EnumSet.noneOf(RfInterface.class);
        private final List<NeonFile> files = new ArrayList<>();
        private final List<NeonFile> activeFiles = new ArrayList<>();
        private boolean registered;
        private String pendingRegistration;
        private String backendUrl;

        private static ErrorStatus ok() {
            return new SdkStatus(SdkError.OK,
                    new SdkErrorInfo(SdkErrorReason.Type.OK, SdkErrorReason.SdkError.OK.getValue(), null));
        }

        private static ErrorStatus failure(SdkError error, SdkErrorReason.SdkError reason, String message) {
            return new SdkStatus(error, new SdkErrorInfo(SdkErrorReason.Type.SDK_ERROR, reason.getValue(), message));
        }

        private static SdkException exception(SdkErrorReason.SdkError reason, String message) {
            return new SdkException(failure(SdkError.GENERAL_ERROR, reason, message));
        }

        private void checkStarted() throws SdkException {
            if (backendUrl == null) {
                throw exception(SdkErrorReason.SdkError.NOT_STARTED, "SDK is not started");
            }
        }

        private void addListener(BaseListener listener) throws SdkException {
            if (listener == null) {
                throw exception(SdkErrorReason.SdkError.WRONG_PARAMETER, "Listener is not valid");
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void setEnabled(boolean enabled) throws SdkException {
            checkStarted();
        }

        @Override
        public void setName(String token) {
            ErrorStatus status = confirm(token);
            for (SessionListener listener : registrationListeners()) {
                listener.onRequestCompleted(status);
            }
        }

        private ErrorStatus confirm(String token) {
            if (pendingRegistration == null) {
                return failure(SdkError.REGISTRATION_WITH_BACKEND_FAILED, SdkErrorReason.SdkError.SDK_NOT_REGISTERED,
                        "no pending registration");
            }
            if (token == null || token.isEmpty()) {
                return failure(SdkError.REGISTRATION_WITH_BACKEND_FAILED, SdkErrorReason.SdkError.WRONG_PARAMETER,
                        "Token must not be empty");
            }
            pendingRegistration = null;
            registered = true;
            return ok();
        }

        @Override
        public void setFileActive(NeonFile file, boolean active) throws SdkException {
            checkStarted();
            if (file == null || !files.contains(file)) {
                throw exception(SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND, "File not valid");
            }
            activeFiles.remove(file);
            if (active) {
                activeFiles.add(file);
            }
        }

        @Override
        public List<NeonFile> listItems(NeonFileState state) throws SdkException {
            checkStarted();
            List<NeonFile> result = new ArrayList<>();
            for (NeonFile file : files) {
                if (file.getState() == state) {
                    result.add(file);
                }
            }
            return result;
        }

        @Override
        public void setRfInterfaceActive(RfInterface rfInterface, boolean active) throws SdkException {
            checkStarted();
            if (rfInterface == null) {
                throw exception(SdkErrorReason.SdkError.WRONG_PARAMETER, "RF Interface not valid");
            }
            if (active) {
                activeInterfaces.add(rfInterface);
            } else {
                activeInterfaces.remove(rfInterface);
            }
            for (BaseListener listener : listeners) {
                if (listener instanceof RfStateListener) {
                    ((RfStateListener) listener).onInterfaceStateChanged(rfInterface,
                            active ? RfInterfaceState.ACTIVATED : RfInterfaceState.DEACTIVATED);
                }
            }
        }

        @Override
        public void sendLcMessage(byte[] message, LcMessageMode mode, RfInterface rfInterface) throws SdkException {
            checkStarted();
            if (!activeInterfaces.contains(rfInterface)) {
                throw exception(SdkErrorReason.SdkError.RF_INTERFACE_NOT_ACTIVE, "RF Interface not active");
            }
            for (BaseListener listener : listeners) {
                if (listener instanceof DataListener) {
                    ((DataListener) listener).onDataSent(message, mode, rfInterface);
                }
            }
        }

        @Override
        public void attachItems(NeonFile file, List<NeonFileParam> params) {
            notifyNotice(file != null && files.contains(file) ? ok()
                    : failure(SdkError.REQUEST_ADD_NEON_FILE_FAILED, SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND,
                            "File not valid"));
        }

        @Override
        public void sendLcMessageToBackend(byte[] message, NeonFile file) throws SdkException {
            checkStarted();
            if (file == null || !files.contains(file)) {
                throw exception(SdkErrorReason.SdkError.NEON_FILE_NOT_FOUND, "File not valid");
            }
        }

        private void notifyNotice(ErrorStatus status) {
            for (BaseListener listener : listeners) {
                if (listener instanceof FieldListener) {
                    ((FieldListener) listener).onNotice(status);
                }
            }
        }

        @Override
        public void requestConfirmation(String address, LcConfirmationMethod method) {
            ErrorStatus status;
            if (address == null || address.isEmpty()) {
                status = failure(SdkError.REGISTRATION_WITH_BACKEND_FAILED, SdkErrorReason.SdkError.WRONG_PARAMETER,
                        "Address must not be empty");
            } else {
                pendingRegistration = address;
                status = ok();
            }
            for (SessionListener listener : registrationListeners()) {
                listener.onRequestCancelled(status);
            }
        }

        @Override
        public void stop() {
            ErrorStatus status;
            if (registered) {
                registered = false;
                files.clear();
                activeFiles.clear();
                status = ok();
            } else {
                status = failure(SdkError.UNREGISTER_WITH_BACKEND_FAILED, SdkErrorReason.SdkError.SDK_NOT_REGISTERED,
                        "not registered");
            }
            for (SessionListener listener : registrationListeners()) {
                listener.onRequestFailed(status);
            }
        }

        @Override
        public int getMode() throws SdkException {
            checkStarted();
            return 0;
        }

        @Override
        public void setLabel(String token) {
            ErrorStatus status = failure(SdkError.GET_CREDENTIAL_INFO_FAILED,
                    SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR, "No backend");
            for (TextListener listener : walletListeners) {
                if (listener instanceof SessionListener) {
                    ((SessionListener) listener).onRequestFailed(status);
                }
            }
        }

        @Override
        public void putValue(String linkingToken, String credentialToken) {
            ErrorStatus status = failure(SdkError.WALLET_PROVISIONING_FAILED,
                    SdkErrorReason.SdkError.BACKEND_COMMUNICATION_ERROR, "No backend");
            for (TextListener listener : walletListeners) {
                listener.onMessage(status);
            }
        }

        @Override
        public void pause() {
            ErrorStatus status = registered ? ok()
                    : failure(SdkError.SYNCHRONIZE_WITH_BACKEND_FAILED, SdkErrorReason.SdkError.SDK_NOT_REGISTERED,
                            "not registered");
            for (SessionListener listener : registrationListeners()) {
                try {
                    listener.onRequestSubmitted(status);
                } catch (SdkException e) {
                    // The listener's own failure ends its handling; the others still hear.
                }
            }
        }

        @Override
        public void registerPushToken(String token, PushType pushType) throws SdkException {
            checkStarted();
            if (pushType != PushType.FCM) {
                throw exception(SdkErrorReason.SdkError.WRONG_PARAMETER, "Unknown Push Type");
            }
        }

        @Override
        public void addRfStateListener(RfStateListener listener) throws SdkException {
            addListener(listener);
        }

        @Override
        public void addDataListener(DataListener listener) throws SdkException {
            addListener(listener);
        }

        @Override
        public boolean isConnected() throws SdkException {
            return registered;
        }

        @Override
        public boolean isInterfaceActive(RfInterface rfInterface) throws SdkException {
            checkStarted();
            return activeInterfaces.contains(rfInterface);
        }

        @Override
        public void addConnectionListener(ConnectionListener listener) throws SdkException {
            addListener(listener);
        }

        @Override
        public void logRecord(long mobileAppId, String userName, String password, String backendUrl) throws SdkException {
            if (backendUrl == null || backendUrl.isEmpty()) {
                throw exception(SdkErrorReason.SdkError.BACKEND_CONFIGURATION_ERROR, "Backend URL must be valid");
            }
            this.backendUrl = backendUrl;
        }

        @Override
        public void removeListener(BaseListener listener) {
            listeners.remove(listener);
            sessionListeners.remove(listener);
            walletListeners.remove(listener);
        }

        @Override
        public void addFieldListener(FieldListener listener) throws SdkException {
            addListener(listener);
        }

        @Override
        public void addSessionListener(SessionListener listener) throws SdkException {
            addListener(listener);
            if (!sessionListeners.contains(listener)) {
                sessionListeners.add(listener);
            }
        }

        @Override
        public void setTextListener(TextListener listener) throws SdkException {
            addListener(listener);
            if (!walletListeners.contains(listener)) {
                walletListeners.add(listener);
            }
        }

        /**
         * The session listeners that are not wallet listeners: registration results go to them.
         */
        private List<SessionListener> registrationListeners() {
            List<SessionListener> result = new ArrayList<>();
            for (SessionListener listener : sessionListeners) {
                if (!walletListeners.contains(listener)) {
                    result.add(listener);
                }
            }
            return result;
        }

        @Override
        public String getVersion() {
            return VERSION;
        }
    }
}
