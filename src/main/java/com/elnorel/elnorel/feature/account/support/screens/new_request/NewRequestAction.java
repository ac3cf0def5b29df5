/*
 * Three singleton actions implement one interface: cancel a new request, submit it, and show its
 * error. Each exposes INSTANCE behind a private constructor and keeps Object's identity-based
 * equals and hashCode.
 */
package com.elnorel.elnorel.feature.account.support.screens.new_request;

public interface NewRequestAction {

    public static final class CancelNewRequest implements NewRequestAction {

        public static final CancelNewRequest INSTANCE = new CancelNewRequest();

        private CancelNewRequest() {}

    }


    public static final class ShowNewRequestError implements NewRequestAction {

        public static final ShowNewRequestError INSTANCE = new ShowNewRequestError();

        private ShowNewRequestError() {}

    }


    public static final class SubmitNewRequest implements NewRequestAction {

        public static final SubmitNewRequest INSTANCE = new SubmitNewRequest();

        private SubmitNewRequest() {}

    }

}
