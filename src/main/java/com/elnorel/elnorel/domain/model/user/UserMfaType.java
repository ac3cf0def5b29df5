/*
 * Lists the three MFA types a user can have: email, SMS or authenticator app.
 */
package com.elnorel.elnorel.domain.model.user;

public enum UserMfaType {
    EMAIL, SMS, AUTHENTICATOR_APP
}
