/*
 * A state of a state machine, identified by its name.
 */
package com.oblevex.justinmobile.obscured;

public interface State2 {

    String getName();
}
