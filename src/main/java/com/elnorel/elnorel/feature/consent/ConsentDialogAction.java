/*
 * Three singleton actions implement one interface: accept, decline and show the consent dialog.
 * Each has a private constructor and one INSTANCE. Each also has an equals that matches any object
 * of its own class, a constant hashCode and a short toString label.
 */
package com.elnorel.elnorel.feature.consent;

public interface ConsentDialogAction {

    public static final class AcceptConsent implements ConsentDialogAction {

        public static final AcceptConsent INSTANCE = new AcceptConsent();

        private AcceptConsent() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // With no public constructor, this check matches only INSTANCE in outside code; null
            // gives false.
            return !(other instanceof AcceptConsent) ? false : true;
        }

        @Override
        public int hashCode() {
            // The constant hash agrees with equals because all equal values share one class.
            return -2146343503;
        }

        @Override
        public String toString() {
            return "Accept";
        }

    }


    public static final class DeclineConsent implements ConsentDialogAction {

        public static final DeclineConsent INSTANCE = new DeclineConsent();

        private DeclineConsent() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof DeclineConsent) ? false : true;
        }

        @Override
        public int hashCode() {
            return 607831917;
        }

        @Override
        public String toString() {
            return "Decline";
        }

    }


    public static final class ShowConsentDialog implements ConsentDialogAction {

        public static final ShowConsentDialog INSTANCE = new ShowConsentDialog();

        private ShowConsentDialog() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof ShowConsentDialog) ? false : true;
        }

        @Override
        public int hashCode() {
            return 105973454;
        }

        @Override
        public String toString() {
            // The label is ShowDialog, shorter than the class name, so logs show this string
            // rather than ShowConsentDialog.
            return "ShowDialog";
        }

    }

}
