/*
 * Exception raised when a Custom Tabs session for MFA setup cannot be created.
 */
package com.elnorel.elnorel.ui.auth.mfa

class MfaSetupException(message: String) : Exception(message)
