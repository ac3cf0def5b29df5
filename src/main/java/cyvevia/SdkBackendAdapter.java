/*
 * Implements BackendService by forwarding its calls to a backend client, taking the instance
 * label, endpoint and device data from an SdkClient provider. initialize builds the client with
 * one callback object per event kind, each given the current provider, so setProvider has to come
 * first. The client id, client secret and device id setters and setCertificateValidation each
 * re-run applyConfiguration, which initializes the client once all three ids are non-null. Most
 * request methods read the provider's label as the instance id, forward the call and rethrow
 * MessageSdkException as SdkException2 with the same error info and cause.
 */
package cyvevia;

import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.notification.NotificationHandler;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.ResultCode;
import com.telmerex.mobile.sdk.error.SdkException2;
import com.telmerex.mobile.sdk.base.ErrorInfo;
import com.telmerex.mobile.sdk.types.OsType;
import com.telmerex.mobile.sdk.types.BluenetProtocol;

import api.BackendService;
import telmerex.backend.TelmerexBackendClient;
import core.ErrorFactory;
import core.SdkClient;
import device.DeviceInfo2;
import evvirex.FileDefinitionRef;
import evvirex.NameValuePair;
import app.telmerex.model.RfInterfaces;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import callbacks.ConfirmationCallback;
import callbacks.CredentialCallback;
import callbacks.DeviceInfoCallback;
import callbacks.ErrorCallback;
import callbacks.FileCallback;
import callbacks.FileSyncCallback;
import callbacks.MessageSyncCallback;
import callbacks.PushTokenCallback;
import callbacks.RegistrationCallback;
import callbacks.UnregistrationCallback;
import callbacks.WalletCallback;

public class SdkBackendAdapter implements BackendService {

    /**
     * Null until initialize succeeds; applyConfiguration and every request method call it
     * directly.
     */
    private TelmerexBackendClient backend;
    private SdkClient provider;

    /**
     * Set by initialize and handed to backend.initialize in applyConfiguration; register uses the
     * provider's endpoint instead.
     */
    private String endpoint;
    /**
     * Each of the three ids starts null, and applyConfiguration skips initializing the backend
     * while any of them is null.
     */
    private String clientId = null;
    private String clientSecret = null;
    private String deviceId = null;

    /**
     * True only after backend.initialize has succeeded with all three ids; set back to false
     * whenever applyConfiguration sees a null id.
     */
    private boolean configured = false;
    /**
     * Defaults are strict validation with no pinned certificates; both are sent on every
     * applyConfiguration.
     */
    private boolean strictValidation = true;
    private Certificate[] pinnedCertificates = new Certificate[0];

    /**
     * Only ANDROID and IOS pass through; null or any other value becomes NONE.
     */
    private OsType toPlatform(OsType osType) {
        if (osType == null) {
            return OsType.NONE;
        }

        switch (osType) {
            case ANDROID:
                return OsType.ANDROID;
            case IOS:
                return OsType.IOS;
            default:
                return OsType.NONE;
        }
    }

    /**
     * FCM is the only push type that passes through; null or any other value becomes NONE.
     */
    private BluenetProtocol toPushProvider(BluenetProtocol pushType) {
        if (pushType == null) {
            return BluenetProtocol.NONE;
        }

        switch (pushType) {
            case FCM:
                return BluenetProtocol.FCM;
            default:
                return BluenetProtocol.NONE;
        }
    }

    /**
     * Once all three ids are set, it needs initialize to have built the backend, since it calls
     * backend.initialize directly. Each setter call re-runs it with all current values, so
     * changing the secret after setup initializes the backend again. If initialize throws, the
     * error info is rethrown as SdkException2 and configured keeps its earlier value, because the
     * assignment comes after the try.
     */
    private void applyConfiguration() throws SdkException2 {
        if (this.clientId == null || this.clientSecret == null || this.deviceId == null) {
            this.configured = false;
            return;
        }

        try {
            backend.initialize(
                    this.clientId,
                    this.clientSecret,
                    this.deviceId,
                    this.strictValidation,
                    this.pinnedCertificates,
                    this.endpoint
            );
        } catch (NotificationHandler e) {
            throw new SdkException2(e.getErrorInfo());
        }

        this.configured = true;
    }

    @Override
    public void unregister() throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.unregister(instanceId);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * Setting null makes applyConfiguration mark the adapter unconfigured.
     */
    @Override
    public void setClientId(String clientId) throws SdkException2 {
        this.clientId = clientId;
        applyConfiguration();
    }

    @Override
    public void getGoogleCredentialInfo(String keyId) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.getGoogleCredentialInfo(instanceId, keyId);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    @Override
    public void synchronizeNeonFiles(boolean forced) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.synchronizeNeonFiles(instanceId, forced);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    @Override
    public void setDeviceId(String deviceId) throws SdkException2 {
        this.deviceId = deviceId;
        applyConfiguration();
    }

    @Override
    public void synchronizeLcMessages(boolean forced) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.synchronizeLcMessages(instanceId, forced);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * Sends the provider's endpoint, not its label; the local variable shadows the endpoint field.
     */
    @Override
    public void register(String pushToken) throws SdkException2 {
        try {
            String endpoint = this.provider.getEndpoint();
            this.backend.register(endpoint, pushToken);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    @Override
    public void prepareGoogleWalletProvisioning(String keyId, String issuerId) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.prepareGoogleWalletProvisioning(instanceId, keyId, issuerId);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * Each callback receives the provider held at this moment, so a later setProvider does not
     * reach callbacks already built. Any exception becomes GENERAL_ERROR "Error while init
     * backend", and endpoint is stored only when construction succeeds. The ids are not applied
     * here, so one of the setters must run afterwards before backend.initialize is called.
     */
    @Override
    public void initialize(String endpoint) throws SdkException2 {
        try {
            RegistrationCallback registrationCallback = new RegistrationCallback(this.provider);
            FileCallback fileCallback = new FileCallback(this.provider);
            CredentialCallback credentialCallback = new CredentialCallback(this.provider);
            WalletCallback walletCallback = new WalletCallback(this.provider);
            DeviceInfoCallback deviceInfoCallback = new DeviceInfoCallback(this.provider);
            UnregistrationCallback unregistrationCallback = new UnregistrationCallback(this.provider);
            PushTokenCallback pushTokenCallback = new PushTokenCallback(this.provider);
            FileSyncCallback fileSyncCallback = new FileSyncCallback(this.provider);
            MessageSyncCallback messageSyncCallback = new MessageSyncCallback(this.provider);
            ConfirmationCallback confirmationCallback = new ConfirmationCallback(this.provider);
            ErrorCallback errorCallback = new ErrorCallback(this.provider);

            this.backend = new TelmerexBackendClient(registrationCallback, unregistrationCallback, pushTokenCallback,
                    fileCallback, fileSyncCallback, messageSyncCallback, confirmationCallback, errorCallback,
                    credentialCallback, walletCallback, deviceInfoCallback);

            this.endpoint = endpoint;
        } catch (Exception ex) {
            ErrorInfo info = ErrorFactory.create(ResultCode.GENERAL_ERROR, "Error while init backend", ex);
            throw new SdkException2(info);
        }
    }

    @Override
    public void setClientSecret(String clientSecret) throws SdkException2 {
        this.clientSecret = clientSecret;
        applyConfiguration();
    }

    @Override
    public void setProvider(SdkClient provider) {
        this.provider = provider;
    }

    /**
     * Sends null as the name-value list, unlike the list overload, which sends an empty list for
     * an empty input.
     */
    @Override
    public void addFile(FileDefinitionRef file) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            this.backend.requestAddFile(instanceId, file, null);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * Device fields come from the provider's cached DeviceInfo2, and the push type and OS type are
     * narrowed by toPushProvider and toPlatform before the backend call.
     */
    @Override
    public void initiateRegistration(long codingId, String serviceInstitution, BluenetProtocol pushType, String pushToken, RfInterfaces interfaces, LcConfirmationMethod keyValueMap) throws SdkException2 {
        try {
            DeviceInfo2 deviceInfo = this.provider.getCache();

            BluenetProtocol pushTypeProvider = toPushProvider(pushType);
            OsType osType = toPlatform(deviceInfo.getOsType());

            this.backend.initiateRegistration(
                    codingId,
                    serviceInstitution,
                    pushTypeProvider,
                    pushToken,
                    interfaces,
                    keyValueMap,
                    deviceInfo.getSdkVersion(),
                    osType,
                    deviceInfo.getOsVersion(),
                    deviceInfo.getVendor(),
                    deviceInfo.getModel(),
                    deviceInfo.getSecurityCategory()
            );
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * strictValidation is assigned before the clone, so a null certs array throws after that flag
     * has already changed. The clone copies the array, not the Certificate objects in it.
     */
    @Override
    public void setCertificateValidation(boolean strict, Certificate[] certs) throws SdkException2 {
        this.strictValidation = strict;
        this.pinnedCertificates = certs.clone();

        applyConfiguration();
    }

    /**
     * A null keyValueMap throws NullPointerException at size(); each pair is rebuilt as a new
     * NameValuePair before the list is sent.
     */
    @Override
    public void addFile(FileDefinitionRef file, List keyValueMap) throws SdkException2 {
        try {
            String instanceId = this.provider.getLabel();
            List list = new ArrayList(keyValueMap.size());
            // Every element must be a NameValuePair, otherwise a ClassCastException is thrown. Order
            // is kept in the converted list.
            for (NameValuePair item : (List<NameValuePair>) keyValueMap) {
                list.add(new NameValuePair(item.getName(), item.getValue()));
            }
            this.backend.requestAddFile(instanceId, file, list);
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }

    /**
     * When hasData() is false the backend is not contacted. Push token, push type and OS type come
     * from the argument here, not from the provider's cache as in initiateRegistration.
     */
    @Override
    public void updateDeviceInfo(DeviceInfo2 deviceInfo) throws SdkException2 {
        try {
            String label = this.provider.getLabel();

            if (deviceInfo.hasData()) {
                BluenetProtocol pushType = this.toPushProvider(deviceInfo.getPushType());
                OsType deviceType = this.toPlatform(deviceInfo.getOsType());

                this.backend.updateDeviceInfo(
                        label,
                        deviceInfo.getInterfaces(),
                        deviceInfo.getPushToken(),
                        pushType,
                        deviceInfo.getSdkVersion(),
                        deviceInfo.getOsVersion(),
                        deviceInfo.getVendor(),
                        deviceInfo.getModel(),
                        deviceType,
                        deviceInfo.getSecurityCategory()
                );
            }
        } catch (MessageSdkException e) {
            throw new SdkException2(e.getErrorInfo(), e);
        }
    }
}
