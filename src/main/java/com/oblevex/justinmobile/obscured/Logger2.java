/*
 * Logger taking a format with values, and an error message with its exception.
 */
package com.oblevex.justinmobile.obscured;

public interface Logger2 {

    void log(String format, Object... values);

    void error(String message, Throwable exception);
}
