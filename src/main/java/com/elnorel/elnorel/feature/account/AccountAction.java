/*
 * Three singleton actions implement one interface. Each has a private constructor, so outside code
 * can only reach its INSTANCE, and none overrides equals, so comparison is by reference.
 */
package com.elnorel.elnorel.feature.account;

public interface AccountAction {

    public static final class ConfirmAccount implements AccountAction {

        public static final ConfirmAccount INSTANCE = new ConfirmAccount();

        private ConfirmAccount() {}

    }


    public static final class DismissAccount implements AccountAction {

        public static final DismissAccount INSTANCE = new DismissAccount();

        private DismissAccount() {}

    }


    public static final class RefreshAccount implements AccountAction {

        public static final RefreshAccount INSTANCE = new RefreshAccount();

        private RefreshAccount() {}

    }

}
