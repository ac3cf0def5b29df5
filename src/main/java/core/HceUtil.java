/*
 * Static helpers for hex formatting, big-endian byte packing, and logging under one fixed tag
 * through FS.log_v.
 */
package core;

import com.fullstory.FS;

public abstract class HceUtil {

    /**
     * %02X prints a byte as unsigned, so (byte) -1 gives "FF" and 10 gives "0A".
     */
    public static String toHex(byte val) {

        return String.format("%02X", val);
    }


    public static String bytesToHex(byte[] b) {

        // Null input yields an empty string rather than an exception.
        if(b == null) {

            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (byte val : b) {
            sb.append(String.format("%02X", val));
        }

        return sb.toString();
    }


    public static void logDebug(String tag, String message) {

        FS.log_v("TELMEREX-HCE-Lib", tag + ":" + message);
    }


    public static void logException(String tag, Throwable e) {

        if(e != null) {

            FS.log_v("TELMEREX-HCE-Lib", tag + ":Exception: " + e.getLocalizedMessage());

        } else {

            FS.log_v("TELMEREX-HCE-Lib", tag + ":Exception");
        }
    }



    /**
     * Keeps only the low 32 bits, most significant byte first: 0x100000102L gives 00 00 01 02.
     */
    public static byte[] longToBytes(long x) {
        byte[] b = new byte[4];

        b[0] = (byte) ((x >> 24) & 0xFF);
        b[1] = (byte) ((x >> 16) & 0xFF);
        b[2] = (byte) ((x >> 8) & 0xFF);
        b[3] = (byte) (x & 0xFF);

        return b;
    }


}
