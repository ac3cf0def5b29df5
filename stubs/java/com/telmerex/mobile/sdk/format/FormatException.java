package com.telmerex.mobile.sdk.format;

/**
 * Stand-in for the Telmerex mobile SDK's file format exception (an internal class of its core):
 * the checked exception that file.storage.StorageFile declares and
 * file.storage.FileManager catches.
 */
public class FormatException extends Exception {
    public FormatException(String message) {
        super(message);
    }
}
