package com.telmerex.mobile.sdk.encoding;

/**
 * Stand-in for the Telmerex mobile SDK's encoding failure (an internal class of its core):
 * text that util.ByteEncoder.decode can't turn into bytes, as the LC file
 * commands (app.filecommand) catch it.
 */
public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
