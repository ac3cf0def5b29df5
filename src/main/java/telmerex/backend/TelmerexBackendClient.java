/*
 * Sends the SDK's back-end requests and routes their failures to listeners instead of throwing.
 * The constructor stores listeners and stores and starts a background HandlerThread; initialize
 * must then succeed, building the SecureHttpConnector from a normalized https URL plus one handler
 * object per operation. Each request method follows the same path: checkInitialized, a validate
 * method built on requireNonEmpty, requireNonNull and validateLength, a handler that builds the
 * JSON body, then clientConfig.sendRequest with the operation name and that handler. Any exception
 * on the way is mapped to a BACKEND_ERROR ErrorInfo and given to the listener tied to that
 * operation.
 */
package telmerex.backend;

import android.os.Handler;
import android.os.HandlerThread;

import app.backend.sync.CredentialHandler;
import app.backend.sync.DeepLinkRequest;
import app.backend.sync.DeviceIdHandler;
import app.backend.sync.DeviceInfoRequest;
import app.backend.sync.FileDefinitionHandler;
import app.backend.sync.InstanceIdRequest;
import app.backend.sync.LcMessageSyncHandler;
import app.backend.sync.NeonFileSyncHandler;
import app.backend.sync.RegistrationHandler;
import app.backend.sync.ResultHandler;
import app.backend.sync.StatusHandler;

import app.telmerex.model.RfInterfaces;

import callback.ActivationListener;
import callback.DeepLinkCallback;
import callback.DeviceInfoCallback;
import callback.FileListener;
import callback.NeonSyncListener;
import callback.RegistrationListener;
import callback.StatusListener;
import callback.SyncListener;

import com.telmerex.mobile.sdk.types.BluenetProtocol;
import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.model.ErrorCode;
import com.telmerex.mobile.sdk.types.OsType;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.base.ErrorInfo.ErrorType;
import com.telmerex.mobile.sdk.status.HeaderIcons;
import com.telmerex.mobile.sdk.failure.FailureException;
import com.telmerex.mobile.sdk.connection.ConnectionException;
import com.telmerex.mobile.sdk.notification.NotificationHandler;

import store.FileStore;
import store.LcMessageStore;
import store.SeOperationStore;

import http2.SdkUtils;
import http2.SecureHttpConnector;

import evvirex.FileDefinitionRef;

import java.security.cert.Certificate;
import java.util.List;

import org.json.JSONObject;

public final class TelmerexBackendClient implements backend.BackendClient {

    /**
     * Handler on the looper of the thread started in the constructor; here it is only passed to
     * the SecureHttpConnector in initialize.
     */
    private final Handler backendHandler;
    /**
     * Receives errors from initiateRegistration, register and unregister; the registration,
     * device-id and instance-id handlers are also built with it.
     */
    private final RegistrationListener registrationListener;
    /**
     * Error target of synchronizeNeonFiles; also handed to the neon file synchronizer.
     */
    private final NeonSyncListener fileListener;
    /**
     * Error target of synchronizeLcMessages; also handed to the LC message synchronizer.
     */
    private final SyncListener evleLio;
    /**
     * Error target of requestAddFile; both the file definition handler and the result handler are
     * built with it.
     */
    private final FileListener fileAddListener;
    /**
     * Error target of getGoogleCredentialInfo.
     */
    private final ActivationListener credentialListener;
    /**
     * Error target of updateDeviceInfo.
     */
    private final DeviceInfoCallback deviceInfoListener;
    /**
     * Error target of lastOperationResult.
     */
    private final StatusListener neonListener;
    /**
     * Error target of prepareGoogleWalletProvisioning.
     */
    private final DeepLinkCallback walletListener;
    /**
     * The three stores are only handed on in initialize: the file and SE operation stores to the
     * neon synchronizer, the LC message store to the LC synchronizer.
     */
    private final FileStore certificateStore;
    private final SeOperationStore keyStore;
    private final LcMessageStore resultListener;
    /**
     * Null until initialize succeeds; checkInitialized rejects every request while it is null, and
     * a failed URL or version check in initialize leaves the previous value in place.
     */
    private SecureHttpConnector clientConfig;
    /**
     * Per-operation handlers, all rebuilt by each successful initialize; a request method calls
     * its handler to build the JSON body and passes the same handler to sendRequest.
     */
    private RegistrationHandler registrationService;
    private DeviceIdHandler registrationRequester;
    private InstanceIdRequest unregistrationService;
    private NeonFileSyncHandler neonFileSynchronizer;
    private LcMessageSyncHandler lcMessageSynchronizer;
    private DeviceInfoRequest deviceInfoService;
    private FileDefinitionHandler fileAddService;
    private ResultHandler credentialLinkService;
    private StatusHandler lastResultService;
    private CredentialHandler credentialInfoService;
    private DeepLinkRequest walletProvisioningService;

    public TelmerexBackendClient(final RegistrationListener registrationListener, final NeonSyncListener fileListener, final SyncListener evleLio, final FileListener fileAddListener, final DeviceInfoCallback deviceInfoListener, final StatusListener neonListener, final DeepLinkCallback walletListener, final ActivationListener credentialListener, final FileStore certificateStore, final SeOperationStore keyStore, final LcMessageStore resultListener) {
        // Started once per client, before any initialize call.
        final HandlerThread backendHandlerThread = new HandlerThread("TelmerexMobileSdkBackendHandlerThread");
        // Must come before getLooper(), which returns null for a thread that has not started.
        backendHandlerThread.start();
        this.backendHandler = new Handler(backendHandlerThread.getLooper());
        this.registrationListener = registrationListener;
        this.fileListener = fileListener;
        this.evleLio = evleLio;
        this.fileAddListener = fileAddListener;
        this.deviceInfoListener = deviceInfoListener;
        this.neonListener = neonListener;
        this.walletListener = walletListener;
        this.credentialListener = credentialListener;
        this.certificateStore = certificateStore;
        this.keyStore = keyStore;
        this.resultListener = resultListener;
        // Marks the client as not yet initialized; see checkInitialized.
        this.clientConfig = null;
    }

    String normalizeBackendUrl(final String telmerexServerUrl) throws ConnectionException {
        this.requireNonEmpty(telmerexServerUrl, "telmerexServerUrl");
        final String url = telmerexServerUrl.trim();
        this.requireNonEmpty(url, "telmerexServerUrl");
        final String httpsPrefix = "https://";
        if (!url.startsWith(httpsPrefix)) {
            throw SdkUtils.backendError(ErrorCode.INVALID_BACKEND_PARAMETERS, "only https URLs are allowed");
        }
        return url.endsWith("/") ? url : (url + '/');
    }

    /**
     * Gate run first by every request method; throws GENERAL_ERROR while initialize has not
     * succeeded, and INVALID_BACKEND_PARAMETERS when the connector's base URL is null or exactly
     * "/sdk".
     */
    void checkInitialized() throws ConnectionException {
        final SecureHttpConnector config = this.clientConfig;
        if (config == null) {
            throw SdkUtils.backendError(ErrorCode.GENERAL_ERROR, "not initialized");
        }
        if (config.getBaseUrl() == null || "/sdk".equals(this.clientConfig.getBaseUrl())) {
            throw SdkUtils.backendError(ErrorCode.INVALID_BACKEND_PARAMETERS, "back-end URL must not be empty or null");
        }
    }

    /**
     * The body is built before the listener's checkRegistration runs, so bad parameters are
     * reported without calling it. setRegistered(true) follows only when sendRequest returns
     * without throwing. Failures reach reportError with false as second argument, and are dropped
     * if registrationListener is null.
     */
    public void initiateRegistration(final long sdkRegistrationProcessId, final String clientId, final BluenetProtocol pushType, final String pushRegistrationId, final RfInterfaces supportedRfInterfaces, final LcConfirmationMethod confirmationMethod, final String sdkVersion, final OsType osType, final String deviceName, final String kernelName, final String brand, final HeaderIcons securityCategory) {
        try {
            this.checkInitialized();
            this.validateRegistrationParams(pushType, pushRegistrationId, supportedRfInterfaces, confirmationMethod, sdkVersion, osType, securityCategory);
            final JSONObject requestBody = this.registrationService.buildRegistrationBody(sdkRegistrationProcessId, clientId, pushType, pushRegistrationId, supportedRfInterfaces, confirmationMethod, sdkVersion, osType, deviceName, kernelName, brand, securityCategory);
            try {
                // A FailureException here is rewrapped with its ErrorInfo as a
                // ConnectionException, which the outer catch then maps like any other failure.
                this.registrationListener.checkRegistration();
            } catch (final FailureException e) {
                throw new ConnectionException(e.getErrorInfo());
            }
            this.clientConfig.sendRequest("initiateRegistration", requestBody, this.registrationService);
            this.registrationListener.setRegistered(true);
        } catch (final Exception e2) {
            final ErrorInfo error = SdkUtils.mapException(ErrorType.BACKEND_ERROR, e2);
            if (this.registrationListener != null) {
                this.registrationListener.reportError(error, false);
            }
        }
    }

    /**
     * Checks only the parameters that must be present; sdkRegistrationProcessId, clientId,
     * deviceName, kernelName and brand are not checked and go to the body builder as given.
     */
    void validateRegistrationParams(final BluenetProtocol pushType, final String pushRegistrationId, final RfInterfaces supportedRfInterfaces, final LcConfirmationMethod confirmationMethod, final String sdkVersion, final OsType osType, final HeaderIcons securityCategory) throws ConnectionException {
        this.requireNonNull(pushType, "pushType");
        this.requireNonEmpty(pushRegistrationId, "publicRegistrationId");
        this.requireNonNull(supportedRfInterfaces, "supportedRfInterfaces");
        this.requireNonNull(confirmationMethod, "confirmationMethod");
        this.requireNonEmpty(sdkVersion, "sdkVersion");
        this.requireNonNull(osType, "osType");
        this.requireNonNull(securityCategory, "securityCategory");
    }

    /**
     * Shared null check; the error names the parameter, e.g. "Invalid parameter: osType must not
     * be null".
     */
    void requireNonNull(final Object value, final String parameterName) throws ConnectionException {
        if (value == null) {
            throw SdkUtils.backendError(ErrorCode.INVALID_BACKEND_PARAMETERS, "Invalid parameter: " + parameterName + " must not be null");
        }
    }

    /**
     * Only the instance id and file definition are checked; files reaches the body builder as
     * given, null or empty included.
     */
    void validateAddFile(final String instanceId, final FileDefinitionRef fileDefinitionRef, final List files) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
        this.requireNonNull(fileDefinitionRef, "fileDefinitionIdentifier");
    }

    /**
     * Only instanceId is validated; every device field passes unchecked into the device info body.
     */
    public void updateDeviceInfo(final String instanceId, final RfInterfaces supportedRfInterfaces, final String sdkVersion, final BluenetProtocol pushType, final String deviceName, final String kernelName, final String brand, final String firmwareVersion, final OsType osType, final HeaderIcons securityCategory) {
        try {
            this.checkInitialized();
            this.validateInstanceIdCredential(instanceId);
            final JSONObject requestJson = this.deviceInfoService.buildDeviceInfoJson(instanceId, supportedRfInterfaces, sdkVersion, pushType, deviceName, kernelName, brand, firmwareVersion, osType, securityCategory);
            this.clientConfig.sendRequest("updateDeviceInfo", requestJson, this.deviceInfoService);
        } catch (final Exception e) {
            this.deviceInfoListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    /**
     * The token must be non-empty and at most 80 characters.
     */
    void validateCredentialToken(final String instanceId, final String credentialToken) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
        this.requireNonEmpty(credentialToken, "credentialToken");
        this.validateLength(credentialToken, "credentialToken", 80);
    }

    /**
     * Length is String.length(), counted in UTF-16 units: with max 80, a value of 80 passes and 81
     * throws "... must not be larger than 80 characters". Null is rejected first, so the method
     * also works on its own.
     */
    void validateLength(final String value, final String parameterName, final int max) throws ConnectionException {
        this.requireNonNull(value, parameterName);
        if (value.length() > max) {
            throw SdkUtils.backendError(ErrorCode.INVALID_BACKEND_PARAMETERS, "Invalid parameter: " + parameterName + " must not be larger than " + Integer.toString(max) + " characters");
        }
    }

    /**
     * Both tokens share the 80-character cap; prepareGoogleWalletProvisioning passes its second
     * argument as linkingToken and its third as credentialToken.
     */
    void validateLinkingParams(final String instanceId, final String linkingToken, final String credentialToken) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
        this.requireNonEmpty(linkingToken, "linkingToken");
        this.validateLength(linkingToken, "linkingToken", 80);
        this.requireNonEmpty(credentialToken, "credentialToken");
        this.validateLength(credentialToken, "credentialToken", 80);
    }

    /**
     * Null URL, username and password become empty strings, so a null URL fails the empty check in
     * normalizeBackendUrl rather than throwing NullPointerException. Validation errors are
     * rethrown as NotificationHandler with the same ErrorInfo, and a failure in the URL or version
     * checks leaves the connector and handlers as they were.
     */
    public void initialize(String telmerexServerUrl, final String telmerexServerUsername, final String telmerexServerPassword, final boolean useCustomTrustedCertificates, final Certificate[] customTrustedCertificates, final String sdkVersion) throws NotificationHandler {
        if (telmerexServerUrl == null) {
            telmerexServerUrl = "";
        }
        final String username = (telmerexServerUsername == null) ? "" : telmerexServerUsername;
        final String password = (telmerexServerPassword == null) ? "" : telmerexServerPassword;
        try {
            // Checked before the URL, so when both are bad the error names sdkVersion.
            this.requireNonEmpty(sdkVersion, "sdkVersion");
            final String baseUrl = this.normalizeBackendUrl(telmerexServerUrl);
            final String apiBaseUrl = baseUrl + "v7" + "/sdk";
            // Built before the handlers because the two synchronizers take the connector as a
            // constructor argument.
            this.clientConfig = new SecureHttpConnector(this.backendHandler, apiBaseUrl, username, password, useCustomTrustedCertificates, customTrustedCertificates, sdkVersion);
            // Every handler gets this client plus one listener; credentialLinkService shares
            // fileAddListener with fileAddService.
            this.registrationService = new RegistrationHandler(this, this.registrationListener);
            this.registrationRequester = new DeviceIdHandler(this, this.registrationListener);
            this.unregistrationService = new InstanceIdRequest(this, this.registrationListener);
            this.neonFileSynchronizer = new NeonFileSyncHandler(this, this.fileListener, this.certificateStore, this.keyStore, this.clientConfig);
            this.lcMessageSynchronizer = new LcMessageSyncHandler(this, this.evleLio, this.resultListener, this.clientConfig);
            this.deviceInfoService = new DeviceInfoRequest(this, this.deviceInfoListener);
            this.fileAddService = new FileDefinitionHandler(this, this.fileAddListener);
            this.credentialLinkService = new ResultHandler(this, this.fileAddListener);
            this.lastResultService = new StatusHandler(this, this.neonListener);
            this.credentialInfoService = new CredentialHandler(this, this.credentialListener);
            this.walletProvisioningService = new DeepLinkRequest(this, this.walletListener);
        } catch (final ConnectionException e) {
            throw new NotificationHandler(e.getErrorInfo());
        }
    }

    /**
     * status is only null-checked; its content is not inspected here.
     */
    void validateLastResult(final String instanceId, final String correlationId, final JSONObject status) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
        this.requireNonEmpty(correlationId, "correlationId");
        this.requireNonNull(status, "status");
    }

    /**
     * allowWhenBatteryLow goes into the sync body unchanged.
     */
    public void synchronizeLcMessages(final String instanceId, final boolean allowWhenBatteryLow) {
        try {
            this.checkInitialized();
            this.validateInstanceIdLc(instanceId);
            final JSONObject postData = this.lcMessageSynchronizer.buildSyncBody(instanceId, allowWhenBatteryLow);
            this.clientConfig.sendRequest("synchronizeLcMessages", postData, this.lcMessageSynchronizer);
        } catch (final Exception e) {
            this.evleLio.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    /**
     * Same non-empty rule as validateInstanceIdNeon, validateInstanceIdUnregister and
     * validateInstanceIdCredential.
     */
    void validateInstanceIdLc(final String instanceId) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
    }

    /**
     * Errors, validation included, are caught and reported to fileAddListener rather than thrown
     * to the caller.
     */
    public void requestAddFile(final String instanceId, final FileDefinitionRef fileDefinitionRef, final List files) {
        try {
            this.checkInitialized();
            this.validateAddFile(instanceId, fileDefinitionRef, files);
            final JSONObject postData = this.fileAddService.buildFileRequestBody(instanceId, fileDefinitionRef, files);
            this.clientConfig.sendRequest("requestAddFile", postData, this.fileAddService);
        } catch (final Exception e) {
            this.fileAddListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    /**
     * The token is only null-checked, so an empty push token passes: register("id", "") reaches
     * the body builder, while register("", "t") fails on the instance id.
     */
    void validateRegisterParams(final String instanceId, final String token) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
        this.requireNonNull(token, "token");
    }

    public void prepareGoogleWalletProvisioning(final String instanceId, final String google, final String recordId) {
        try {
            this.checkInitialized();
            this.validateLinkingParams(instanceId, google, recordId);
            final JSONObject postData = this.walletProvisioningService.buildLinkingJson(instanceId, google, recordId);
            this.clientConfig.sendRequest("prepareGoogleWalletProvisioning", postData, this.walletProvisioningService);
        } catch (final Exception e) {
            this.walletListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    public void lastOperationResult(final String instanceId, final String correlationId, final JSONObject status) {
        try {
            this.checkInitialized();
            this.validateLastResult(instanceId, correlationId, status);
            final JSONObject postData = this.lastResultService.buildStatusBody(instanceId, correlationId, status);
            this.clientConfig.sendRequest("lastOperationResult", postData, this.lastResultService);
        } catch (final Exception e) {
            this.neonListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    public void synchronizeNeonFiles(final String instanceId, final boolean allowWhenBatteryLow) {
        try {
            this.checkInitialized();
            this.validateInstanceIdNeon(instanceId);
            // The third body argument is always null on this path.
            final JSONObject postData = this.neonFileSynchronizer.buildSyncBody(instanceId, allowWhenBatteryLow, null);
            this.clientConfig.sendRequest("synchronizeNeonFiles", postData, this.neonFileSynchronizer);
        } catch (final Exception e) {
            this.fileListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    void validateInstanceIdNeon(final String instanceId) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
    }

    /**
     * Rejects only null and "", so whitespace such as " " passes; normalizeBackendUrl trims first
     * to cover that case for the URL.
     */
    void requireNonEmpty(final String value, final String parameterName) throws ConnectionException {
        if (value == null || "".equals(value)) {
            throw SdkUtils.backendError(ErrorCode.INVALID_BACKEND_PARAMETERS, "Invalid parameter: " + parameterName + " must not be empty or null");
        }
    }

    void validateInstanceIdUnregister(final String instanceId) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
    }

    public void getGoogleCredentialInfo(final String instanceId, final String credentialToken) {
        try {
            this.checkInitialized();
            this.validateCredentialToken(instanceId, credentialToken);
            final JSONObject postData = this.credentialInfoService.buildCredentialBody(instanceId, credentialToken);
            this.clientConfig.sendRequest("getGoogleCredentialInfo", postData, this.credentialInfoService);
        } catch (final Exception e) {
            this.credentialListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    void validateInstanceIdCredential(final String instanceId) throws ConnectionException {
        this.requireNonEmpty(instanceId, "mobileAppInstanceId");
    }

    /**
     * Reports through the one-argument reportError, and without the null check that
     * initiateRegistration makes.
     */
    public void register(final String instanceId, final String pushToken) {
        try {
            this.checkInitialized();
            this.validateRegisterParams(instanceId, pushToken);
            final JSONObject postData = this.registrationRequester.buildTokenBody(instanceId, pushToken);
            this.clientConfig.sendRequest("register", postData, this.registrationRequester);
        } catch (final Exception e) {
            this.registrationListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }

    /**
     * Uses the same listener as register; a successful sendRequest does not call setRegistered
     * here.
     */
    public void unregister(final String instanceId) {
        try {
            this.checkInitialized();
            this.validateInstanceIdUnregister(instanceId);
            final JSONObject postData = this.unregistrationService.buildRequestJson(instanceId);
            this.clientConfig.sendRequest("unregister", postData, this.unregistrationService);
        } catch (final Exception e) {
            this.registrationListener.reportError(SdkUtils.mapException(ErrorType.BACKEND_ERROR, e));
        }
    }
}
