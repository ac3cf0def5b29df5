/*
 * Logger2 implementation whose log and error methods both do nothing, discarding every call.
 */
package com.oblevex.justinmobile.obscured;

public class NoOpLogger implements Logger2{
    @Override
    public void log(String format, Object... values){

    }

    @Override
    public void error(String message, Throwable exception){

    }
}
