/*
 * Empty marker interface, extended by CommandListener and FailureListener.
 */
package com.oblevex.justinmobile.obscured;

public interface Listener  {
}
