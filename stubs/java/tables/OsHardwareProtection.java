package tables;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * Stand-in for the Telmerex mobile SDK's OS/hardware key protection (an internal class of its core):
 * as SoftwareProtection, but the database key is not stored in the
 * database: it is an AES key of the phone's Android Keystore, made on first use.
 */
public class OsHardwareProtection extends SoftwareProtection {
    private static final String ALIAS = "telmerex_plugin_db";

    @Override
    public boolean hasExternalKey() {
        return true;
    }

    @Override
    protected Key externalKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            return generator.generateKey();
        }
        return keyStore.getKey(ALIAS, null);
    }
}
