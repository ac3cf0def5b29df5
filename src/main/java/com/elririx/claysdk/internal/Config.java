/*
 * Holds constants for keeping an RSA private key in the Android key store and for naming an
 * encrypted shared-preferences file and its private-key entry. It also has small helpers that
 * return standard charsets and the RSA algorithm name.
 */
package com.elririx.claysdk.internal;

import androidx.annotation.ChecksSdkIntAtLeast;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Config extends ConstantsHolderClass {

    /**
     * Encoded once with UTF-8 at class load. The field is neither final nor copied, so every
     * reader shares one array.
     */
    static byte[] CUSTOM_PARAM_KEY_SIGNATURE = "VIRGIL-DATA-SIGNATURE".getBytes(getStandardCharsetUTF8());
    public static final String SHARED_PREFERENCES_LOCATION = "com.elririx.sdk.encrypted_data";
    public static final String KEY_PK = "private_key";


    private static Charset getStandardCharsetUTF8() {
        return StandardCharsets.UTF_8;
    }
    static Charset getStandardCharsetISO() {
        return StandardCharsets.ISO_8859_1;
    }

    public static String getKeyAlgorithmRSA() {
        return "RSA";
    }


    // ================================= I N N E R  C L A S S ============================
    public static final class Keystore extends ConstantsHolderClass {

        static final int KEYSTORE_MIN_REQUIRED_SDK = 19;
        public static final String ALIAS = "com.elririx.sdk.privatekey";

        public static final String ANDROID_KEY_STORE = "AndroidKeyStore";
        public static final int KEY_LIFETIME = 50;
        public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
        public static final String X500_PRINCIPAL_NAME = "CN=Sample Vendor Ltd., O=Android Authority, C=NL";

        /**
         * Returns true without reading the device SDK level. The annotation lets lint treat a true
         * result as API 19 or higher.
         */
        @ChecksSdkIntAtLeast(api = KEYSTORE_MIN_REQUIRED_SDK)
        public static boolean isSupported() {
            return true;
        }
    }
}
