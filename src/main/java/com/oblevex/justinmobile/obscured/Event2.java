package com.oblevex.justinmobile.obscured;

/**
 * An event of the SDK's state machines, with its label.
 */
public interface Event2 {

    String getLabel();
}
