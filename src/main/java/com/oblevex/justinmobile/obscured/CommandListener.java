/*
 * Listener callback that receives a command once that command is done.
 */
package com.oblevex.justinmobile.obscured;

public interface CommandListener  extends Listener {

    void onCommandDone(Command2 command);

}
