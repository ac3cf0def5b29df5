/*
 * Six singleton one-off effects implement one interface. They cover asking to turn on Bluetooth,
 * and showing block success, Bluetooth not supported, a general error, a permission error and
 * success. Each has a private constructor and a public INSTANCE, and overrides equals, hashCode
 * and toString in the same way. As a result, comparing with equals and checking the type give the
 * same answer, and each toString returns its class name.
 */
package com.elnorel.elnorel.feature.lorneno.fob;

public interface FobEffect {

    public static final class RequestEnableBluetooth implements FobEffect {

        public static final RequestEnableBluetooth INSTANCE = new RequestEnableBluetooth();

        private RequestEnableBluetooth() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // Any object of this class is equal, while null or any other effect is not; since the
            // constructor is private, outside code only meets INSTANCE.
            return !(other instanceof RequestEnableBluetooth) ? false : true;
        }

        @Override
        public int hashCode() {
            // Each effect returns its own fixed constant, which keeps equal values at equal hashes
            // as equals requires.
            return 496351674;
        }

        @Override
        public String toString() {
            return "RequestEnableBluetooth";
        }

    }


    public static final class ShowBlockSuccess implements FobEffect {

        public static final ShowBlockSuccess INSTANCE = new ShowBlockSuccess();

        private ShowBlockSuccess() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // This check names ShowBlockSuccess only, so a ShowSuccess is not equal to it even
            // though both report success.
            return !(other instanceof ShowBlockSuccess) ? false : true;
        }

        @Override
        public int hashCode() {
            return -662591311;
        }

        @Override
        public String toString() {
            return "ShowBlockSuccess";
        }

    }


    public static final class ShowBluetoothNotSupported implements FobEffect {

        public static final ShowBluetoothNotSupported INSTANCE = new ShowBluetoothNotSupported();

        private ShowBluetoothNotSupported() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof ShowBluetoothNotSupported) ? false : true;
        }

        @Override
        public int hashCode() {
            return 299595086;
        }

        @Override
        public String toString() {
            return "ShowBluetoothNotSupported";
        }

    }


    public static final class ShowError implements FobEffect {

        public static final ShowError INSTANCE = new ShowError();

        private ShowError() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // ShowError and ShowPermissionError are separate classes, so equals keeps a permission
            // failure apart from a general error.
            return !(other instanceof ShowError) ? false : true;
        }

        @Override
        public int hashCode() {
            return 358377581;
        }

        @Override
        public String toString() {
            return "ShowError";
        }

    }


    public static final class ShowPermissionError implements FobEffect {

        public static final ShowPermissionError INSTANCE = new ShowPermissionError();

        private ShowPermissionError() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof ShowPermissionError) ? false : true;
        }

        @Override
        public int hashCode() {
            return 465109406;
        }

        @Override
        public String toString() {
            return "ShowPermissionError";
        }

    }


    public static final class ShowSuccess implements FobEffect {

        public static final ShowSuccess INSTANCE = new ShowSuccess();

        private ShowSuccess() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof ShowSuccess) ? false : true;
        }

        @Override
        public int hashCode() {
            return 415289640;
        }

        @Override
        public String toString() {
            return "ShowSuccess";
        }

    }

}
