/*
 * Listener that receives an operation failure together with the command it concerns.
 */
package com.oblevex.justinmobile.obscured;

public interface FailureListener  extends Listener {

    void onFailure(OperationException exception, Command2 command);
}
