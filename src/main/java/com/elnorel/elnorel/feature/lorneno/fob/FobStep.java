/*
 * A single start step implements the interface as a singleton exposed through INSTANCE.
 */
package com.elnorel.elnorel.feature.lorneno.fob;

public interface FobStep {

    public static final class FobStepStart implements FobStep {

        public static final FobStepStart INSTANCE = new FobStepStart();

        private FobStepStart() {}

    }

}
