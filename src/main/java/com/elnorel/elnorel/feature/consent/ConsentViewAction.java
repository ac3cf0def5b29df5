/*
 * Two value actions extend Action from app.callback, and each carries one boolean: whether the
 * consent settings are visible, or whether the dialog is visible. Unlike the singleton actions, a
 * new object is made for each value. For that reason equals, hashCode and toString compare and
 * print the flag.
 */
package com.elnorel.elnorel.feature.consent;

import app.callback.Action;

public interface ConsentViewAction extends Action {

    public static final class SetConsentSettingsVisible implements ConsentViewAction {

        /**
         * Final and set only in the constructor, so an action's flag does not change after
         * creation.
         */
        private final boolean visible;


        public SetConsentSettingsVisible(boolean visible) {
            this.visible = visible;
        }
        public final boolean getVisible() { return visible; }


        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;

            if(obj instanceof SetConsentSettingsVisible) {
                SetConsentSettingsVisible other = (SetConsentSettingsVisible) obj;

                // Two actions are equal when both are SetConsentSettingsVisible with the same
                // flag. New SetConsentSettingsVisible(true) objects equal each other, but a
                // SetDialogVisible(true) fails the instanceof check and is unequal.
                return visible == other.visible;
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Boolean.hashCode gives 1231 for true and 1237 for false, so equal flags give equal
            // hashes.
            return Boolean.hashCode(visible);
        }

        @Override
        public String toString() {
            // A true flag prints as SetConsentSettingsVisible(visible=true).
            return "SetConsentSettingsVisible(" + "visible=" + visible + ")";
        }

    }


    public static final class SetDialogVisible implements ConsentViewAction {

        private final boolean visible;


        public SetDialogVisible(boolean visible) {
            this.visible = visible;
        }
        public final boolean getVisible() { return visible; }


        @Override
        public boolean equals(Object obj) {
            if(this == obj) return true;

            if(obj instanceof SetDialogVisible) {
                SetDialogVisible other = (SetDialogVisible) obj;

                return visible == other.visible;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(visible);
        }

        @Override
        public String toString() {
            return "SetDialogVisible(" + "visible=" + visible + ")";
        }

    }

}
