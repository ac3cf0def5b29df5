/*
 * Wraps Android's Base64 codec for whole-string encoding and decoding without line breaks. It also
 * adds a device check that reports whether the build properties match known emulator markers.
 * Message2 and ProjectFileName use the codec pair to carry binary ids and payloads in JSON strings
 * and filenames, so both directions must use the same NO_WRAP flag for round trips to match. The
 * emulator check reads android.os.Build fields and tests them in a fixed order, returning true on
 * the first match.
 */
package app.telmerex.model;

import android.os.Build;
import android.util.Base64;

public abstract class Base64Util {

    /**
     * Encodes the whole array as one Base64 line. NO_WRAP suppresses the line breaks that the
     * default flag inserts every 76 characters, so the result can sit inside a JSON string or a
     * filename.
     */
    public static String encodeBase64(byte[] plain) {
        return Base64.encodeToString(plain, Base64.NO_WRAP);
    }

    /**
     * Reverses encodeBase64. Android's decoder throws IllegalArgumentException on malformed input,
     * which callers such as ProjectFileName.fromFilename catch and rewrap.
     */
    public static byte[] decodeBase64(String plain) {
        return Base64.decode(plain, android.util.Base64.NO_WRAP);
    }

    /**
     * Returns true as soon as any Build property matches a marker, checking brand and device
     * first, then fingerprint, hardware, model, manufacturer and finally product. All tests are
     * case-sensitive, so the model test for "Emulator" does not match a lower-case "emulator",
     * while the product test looks for the lower-case form. For example, a device whose HARDWARE
     * is "ranchu" returns true at the fifth test, whatever its product is.
     */
    public static final boolean isEmulator() {
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String fingerprint = Build.FINGERPRINT;
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String product = Build.PRODUCT;
        String cmd1 = "generic";
        // Brand and device must both start with the prefix, so a brand of "generic" with a device
        // that has another prefix falls through to the fingerprint tests.
        if (brand.startsWith(cmd1) && device.startsWith(cmd1)) {
            return true;
        } else {
            String cmd2 = "generic";
            if (fingerprint.startsWith(cmd2)) {
                return true;
            } else {
                String cmd3 = "unknown";
                if (fingerprint.startsWith(cmd3)) {
                    return true;
                } else {
                    String cmd4 = "goldfish";
                    if (hardware.contains(cmd4)) {
                        return true;
                    } else {
                        String cmd5 = "ranchu";
                        if (hardware.contains(cmd5)) {
                            return true;
                        } else {
                            String cmd6 = "google_sdk";
                            if (model.contains(cmd6)) {
                                return true;
                            } else {
                                String cmd7 = "Emulator";
                                if (model.contains(cmd7)) {
                                    return true;
                                } else {
                                    String cmd8 = "Android SDK built for x86";
                                    if (model.contains(cmd8)) {
                                        return true;
                                    } else {
                                        String cmd9 = "Genymotion";
                                        if (manufacturer.contains(cmd9)) {
                                            return true;
                                        } else {
                                            String cmd10 = "sdk_google";
                                            if (product.contains(cmd10)) {
                                                return true;
                                            } else {
                                                String cmd11 = "google_sdk";
                                                if (product.contains(cmd11)) {
                                                    return true;
                                                } else {
                                                    // This is a substring test, so any product
                                                    // containing these three letters, such as "sdk_x86",
                                                    // already returns true here before the narrower
                                                    // product tests below run.
                                                    String cmd12 = "sdk";
                                                    if (product.contains(cmd12)) {
                                                        return true;
                                                    } else {
                                                        String cmd13 = "sdk_x86";
                                                        if (product.contains(cmd13)) {
                                                            return true;
                                                        } else {
                                                            String cmd14 = "sdk_gphone64_arm64";
                                                            if (product.contains(cmd14)) {
                                                                return true;
                                                            } else {
                                                                String cmd15 = "vbox86p";
                                                                if (product.contains(cmd15)) {
                                                                    return true;
                                                                } else {
                                                                    String cmd16 = "emulator";
                                                                    if (product.contains(cmd16)) {
                                                                        return true;
                                                                    } else {
                                                                        String cmd17 = "simulator";
                                                                        // In this last test the result is simply whether
                                                                        // product contains the marker, so false comes back
                                                                        // only when every earlier test has failed.
                                                                        return product.contains(cmd17);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            }
        }


    }
}
