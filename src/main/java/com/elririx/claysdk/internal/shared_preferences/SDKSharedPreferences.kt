/*
 * Stores and reads a private key string for each installation UID in EncryptedSharedPreferences.
 * It also moves values out of an older plain SharedPreferences file whose entries were encrypted
 * through IClayKeystoreWrapper. The constructor opens both files and builds an AES256-GCM master
 * key, and throws IOException or GeneralSecurityException if that fails. getPrivateKey checks the
 * encrypted file first; on a miss it decrypts the legacy entry and writes the result back through
 * savePrivateKey, so later reads are served from the encrypted file.
 */
package com.elririx.claysdk.internal.shared_preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.elririx.claysdk.internal.keystore.IClayKeystoreWrapper
import java.io.IOException
import java.security.GeneralSecurityException

internal class SDKSharedPreferences @Throws(IOException::class, GeneralSecurityException::class) constructor(
        context: Context,
        private val keystoreWrapper: IClayKeystoreWrapper
) : ISharedPreferences {

    private val sharedPreferences: SharedPreferences
    private val encryptedSharedPreferences: SharedPreferences

    init {
        // Legacy preferences whose values are encrypted with the keystore wrapper
        sharedPreferences = context.getSharedPreferences(
                "com.elririx.sdk.encrypted_data",
                Context.MODE_PRIVATE
        )

        // Sensitive data like the private key will be encrypted
        val masterKey: MasterKey =
                MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val sharedPrefsFile: String = "claysdk_encrypted_shared_prefs"

        encryptedSharedPreferences = EncryptedSharedPreferences.create(
                context,
                sharedPrefsFile,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }


    /**
     * Both files use the key "private_key.<uid>", and a null uid formats as "private_key.null". An
     * empty stored value counts as missing. When there is also no legacy entry, decrypt receives
     * null, and whatever it returns, null included, is both saved and returned.
     */
    override fun getPrivateKey(installationUID: String?): String? {
        val key =
                String.format("%s.%s", "private_key", installationUID)
        val storedPk = encryptedSharedPreferences.getString(key, "")
        if (!storedPk.isNullOrEmpty()) {
            return storedPk
        }

        // Fall back to the legacy preferences and move the value into the encrypted ones
        val unencryptedStoredPk = sharedPreferences.getString(key, null)
        val decrypted = keystoreWrapper.decrypt(
                unencryptedStoredPk,
                alias = "com.elririx.sdk.privatekey"
        )
        // The legacy entry is left in place, and only the encrypted file gains a copy. Saving null
        // removes the encrypted entry rather than storing a value.
        savePrivateKey(decrypted, installationUID)
        return decrypted
    }

    override fun savePrivateKey(privateKey: String?, installationUID: String?) {
        val key =
                String.format("%s.%s", "private_key", installationUID)
        // apply() updates memory at once and writes to disk in the background, so the next
        // getString already sees the new value.
        encryptedSharedPreferences.edit().putString(key, privateKey).apply()
    }
}
