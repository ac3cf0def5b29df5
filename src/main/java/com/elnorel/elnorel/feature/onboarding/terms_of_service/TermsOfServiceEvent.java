/*
 * Defines terms-of-service state events as Action values. The one variant, SetIsLoading, carries a
 * single loading flag with value-based equality, hashing and a readable toString.
 */
package com.elnorel.elnorel.feature.onboarding.terms_of_service;

import app.callback.Action;

public interface TermsOfServiceEvent extends Action {

    public static final class SetIsLoading implements TermsOfServiceEvent {
        private final boolean isLoading;

        public SetIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        public final boolean getIsLoading() {
            return this.isLoading;
        }

        public String toString() {
            return "SetIsLoading(isLoading=" + this.isLoading + ")";
        }

        public int hashCode() {
            return Boolean.hashCode(this.isLoading);
        }

        /**
         * Two events are equal exactly when both are SetIsLoading and their flags match. For
         * example, new SetIsLoading(true) equals another new SetIsLoading(true) but not new
         * SetIsLoading(false).
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof TermsOfServiceEvent.SetIsLoading)) {
                return false;
            } else {
                TermsOfServiceEvent.SetIsLoading that = (TermsOfServiceEvent.SetIsLoading) other;
                return this.isLoading == that.isLoading;
            }
        }
    }
}
