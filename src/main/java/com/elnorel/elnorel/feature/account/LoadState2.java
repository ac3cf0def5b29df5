/*
 * Three singleton load states implement one interface: error, idle and loading. Each has one
 * INSTANCE behind a private constructor and overrides equals, hashCode and toString. Two values
 * are equal exactly when they are the same state class, and each prints as a short label.
 */
package com.elnorel.elnorel.feature.account;

public interface LoadState2 {

    public static final class ErrorState implements LoadState2 {

        public static final ErrorState INSTANCE = new ErrorState();

        private ErrorState() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            // Any ErrorState is equal, and outside code can only reach INSTANCE; null fails
            // instanceof and gives false.
            return !(other instanceof ErrorState) ? false : true;
        }

        @Override
        public int hashCode() {
            // The fixed constant keeps hashCode consistent with equals, since every equal value is
            // an ErrorState.
            return 806319515;
        }

        @Override
        public String toString() {
            return "Error";
        }

    }


    public static final class IdleState implements LoadState2 {

        public static final IdleState INSTANCE = new IdleState();

        private IdleState() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof IdleState) ? false : true;
        }

        @Override
        public int hashCode() {
            return -250978847;
        }

        @Override
        public String toString() {
            return "Idle";
        }

    }


    public static final class LoadingState2 implements LoadState2 {

        public static final LoadingState2 INSTANCE = new LoadingState2();

        private LoadingState2() {}


        @Override
        public boolean equals(Object other) {
            if(this == other) return true;

            return !(other instanceof LoadingState2) ? false : true;
        }

        @Override
        public int hashCode() {
            return -700388337;
        }

        @Override
        public String toString() {
            // The label is Loading, not the class name LoadingState2, so logs show this shorter
            // string.
            return "Loading";
        }

    }

}
