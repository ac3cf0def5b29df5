/*
 * One singleton no-op command implements the interface and is reached through INSTANCE.
 */
package com.elnorel.elnorel.feature.lorneno.fob;

public interface FobCommand {

    public static final class FobCommandNoop implements FobCommand {

        public static final FobCommandNoop INSTANCE = new FobCommandNoop();

        private FobCommandNoop() {}

    }

}
