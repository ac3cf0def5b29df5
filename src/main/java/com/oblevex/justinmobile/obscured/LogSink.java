/*
 * Destination that receives a log line as a format and a message string.
 */
package com.oblevex.justinmobile.obscured;

public interface LogSink {

    void log(String format, String message);
}
