/*
 * Three singleton actions implement one interface: create offline updates, dismiss the error
 * dialog, and synchronize logs. Each has a private constructor and a single INSTANCE. Each also
 * has equals by class, a fixed hashCode and a toString label that differs from its class name.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details;

public interface LockDetailsAction {

    public static final class CreateOfflineUpdates implements LockDetailsAction {

        public static final CreateOfflineUpdates INSTANCE = new CreateOfflineUpdates();

        private CreateOfflineUpdates() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // Null or any other action fails instanceof and is unequal.
            return !(other instanceof CreateOfflineUpdates) ? false : true;
        }

        @Override
        public int hashCode() {
            return 1478101393;
        }

        @Override
        public String toString() {
            // The label adds an OnClick prefix, so logs show OnClickCreateOfflineUpdates rather
            // than CreateOfflineUpdates.
            return "OnClickCreateOfflineUpdates";
        }

    }


    public static final class DismissErrorDialog implements LockDetailsAction {

        public static final DismissErrorDialog INSTANCE = new DismissErrorDialog();

        private DismissErrorDialog() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof DismissErrorDialog) ? false : true;
        }

        @Override
        public int hashCode() {
            return 574860512;
        }

        @Override
        public String toString() {
            // This label uses an On prefix instead of OnClick, printing OnDismissErrorDialog.
            return "OnDismissErrorDialog";
        }

    }


    public static final class SynchronizeLogs implements LockDetailsAction {

        public static final SynchronizeLogs INSTANCE = new SynchronizeLogs();

        private SynchronizeLogs() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof SynchronizeLogs) ? false : true;
        }

        @Override
        public int hashCode() {
            return 1675130449;
        }

        @Override
        public String toString() {
            // Follows the OnClick pattern, printing OnClickSynchronizeLogs.
            return "OnClickSynchronizeLogs";
        }

    }

}
