/*
 * Every member returns void and signals failure by throwing SdkException2. Unregister can also
 * throw MessageSdkException, so its callers must handle both.
 */
package api;

import com.telmerex.mobile.sdk.api.types.LcConfirmationMethod;
import com.telmerex.mobile.sdk.error.MessageSdkException;
import com.telmerex.mobile.sdk.error.SdkException2;
import com.telmerex.mobile.sdk.types.BluenetProtocol;

import app.telmerex.model.RfInterfaces;

import core.SdkClient;

import device.DeviceInfo2;

import evvirex.FileDefinitionRef;

import java.security.cert.Certificate;
import java.util.List;

/**
 * The SDK core's backend: the requests that SdkCoreFunctions sends to the Telmerex backend, as
 * cyvevia.SdkBackendAdapter implements them. Results come back through the provider's members.
 */
public interface BackendService {

    void setProvider(SdkClient provider);

    void initialize(String sdkVersion) throws SdkException2;

    void setClientId(String backendUrl) throws SdkException2;

    void setClientSecret(String userName) throws SdkException2;

    void setDeviceId(String password) throws SdkException2;

    /**
     * Takes a strictness flag together with an array of certificates.
     */
    void setCertificateValidation(boolean strict, Certificate[] certs) throws SdkException2;

    /**
     * Registration starts with the coding id, service institution, push type and token, RF
     * interfaces and confirmation method, while register below takes only a push token.
     */
    void initiateRegistration(long codingId, String serviceInstitution, BluenetProtocol pushType, String pushToken, RfInterfaces interfaces, LcConfirmationMethod confirmationMethod) throws SdkException2;

    void register(String pushToken) throws SdkException2;

    void unregister() throws SdkException2, MessageSdkException;

    void updateDeviceInfo(DeviceInfo2 deviceInfo) throws SdkException2;

    /**
     * Both synchronize calls take a forced flag; the next one has the same shape for the Lc
     * messages.
     */
    void synchronizeNeonFiles(boolean forced) throws SdkException2;

    void synchronizeLcMessages(boolean forced) throws SdkException2;

    void getGoogleCredentialInfo(String keyId) throws SdkException2;

    void prepareGoogleWalletProvisioning(String keyId, String issuerId) throws SdkException2;

    void addFile(FileDefinitionRef file) throws SdkException2;

    /**
     * This overload adds a raw List named keyValueMap, so its element type is not checked at
     * compile time.
     */
    void addFile(FileDefinitionRef file, List keyValueMap) throws SdkException2;
}
