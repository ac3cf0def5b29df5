/*
 * Declares two native instance methods that set up and tear down callback pointers, with no Java
 * logic.
 */
package com.bradalia.ble2.proto.keypad;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class KeypadHAL {
    private static final Logger LOG = LoggerFactory.getLogger(KeypadHAL.class);

    public native void initCallbackPointers();
    public native void cleanupCallbackPointers();
}
