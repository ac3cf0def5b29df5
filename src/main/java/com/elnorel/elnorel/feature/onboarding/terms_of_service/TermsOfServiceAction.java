/*
 * Models the three terms-of-service screen actions as singleton variants of one interface: accept
 * the terms, view the privacy policy, or view the terms. Each variant has a private constructor
 * and a shared INSTANCE. Its equals accepts any object of the same class, its hashCode is a fixed
 * constant, and its toString returns the variant's name. Values can therefore be compared by
 * identity or with equals, with the same outcome.
 */
package com.elnorel.elnorel.feature.onboarding.terms_of_service;

public interface TermsOfServiceAction {

    public static final class AcceptTermsOfService implements TermsOfServiceAction {
        public static final AcceptTermsOfService INSTANCE = new AcceptTermsOfService();

        private AcceptTermsOfService() {
        }

        /**
         * Because the constructor is private, INSTANCE is normally the only object of this class.
         * Both branches therefore end up testing class membership.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else {
                return !(other instanceof AcceptTermsOfService) ? false : true;
            }
        }

        /**
         * A constant hash is consistent with equals because all instances of this variant are
         * equal.
         */
        public int hashCode() {
            return 1805954050;
        }

        public String toString() {
            return "AcceptTermsOfService";
        }
    }

    public static final class ViewPrivacyPolicy implements TermsOfServiceAction {
        public static final ViewPrivacyPolicy INSTANCE = new ViewPrivacyPolicy();

        private ViewPrivacyPolicy() {
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else {
                return !(other instanceof ViewPrivacyPolicy) ? false : true;
            }
        }

        public int hashCode() {
            return 1092914514;
        }

        public String toString() {
            return "ViewPrivacyPolicy";
        }
    }

    public static final class ViewTermsOfService implements TermsOfServiceAction {
        public static final ViewTermsOfService INSTANCE = new ViewTermsOfService();

        private ViewTermsOfService() {
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else {
                return !(other instanceof ViewTermsOfService) ? false : true;
            }
        }

        public int hashCode() {
            return -947310689;
        }

        public String toString() {
            return "ViewTermsOfService";
        }
    }
}
