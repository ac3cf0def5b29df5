/*
 * Declares the keystore, the shared cipher and alias-based string encrypt and decrypt, so that
 * SDKSharedPreferences depends only on this contract.
 */
package com.elririx.claysdk.internal.keystore

import java.security.KeyStore
import javax.crypto.Cipher

interface IClayKeystoreWrapper {
    val keystore: KeyStore?
    val cipher: Cipher?
    fun decrypt(encryptedData: String?, alias: String?): String?
    fun encrypt(unencryptedData: String?, alias: String?): String?
}
