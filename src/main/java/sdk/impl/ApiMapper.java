/*
 * Converts backend credential models into SDK credential objects: each method builds a fresh
 * instance and fills it through initialize with the model's token and availability, plus the
 * credential link for SubFileDetail.
 */
package sdk.impl;

import app.telmerex.model.ConnectCredentialInfo;
import app.telmerex.model.WalletCredentialInfo;

public abstract class ApiMapper {
    public static ConnectCredential toCredential(ConnectCredentialInfo api) {
        ConnectCredential cred = new ConnectCredential();
        cred.initialize(api.getCredentialToken(), api.isAvailable());
        return cred;
    }

    public static SubFileDetail toSubFileDetail(WalletCredentialInfo api) {
        SubFileDetail detail = new SubFileDetail();
        detail.initialize(api.getCredentialToken(), api.isAvailable(), api.getCredentialLink());
        return detail;
    }
}
