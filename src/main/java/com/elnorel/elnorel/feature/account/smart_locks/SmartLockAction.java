/*
 * Five singleton actions implement one interface: close, open and delete a smart lock, show its
 * error, and RefreshRalvaTia. Each has a private constructor and a public INSTANCE. None overrides
 * equals, so comparisons are by reference, and each action class has a single object.
 */
package com.elnorel.elnorel.feature.account.smart_locks;

public interface SmartLockAction {

    public static final class CloseSmartLock implements SmartLockAction {

        public static final CloseSmartLock INSTANCE = new CloseSmartLock();

        private CloseSmartLock() {}

    }


    public static final class DeleteSmartLock implements SmartLockAction {

        public static final DeleteSmartLock INSTANCE = new DeleteSmartLock();

        private DeleteSmartLock() {}

    }


    public static final class OpenSmartLock implements SmartLockAction {

        public static final OpenSmartLock INSTANCE = new OpenSmartLock();

        private OpenSmartLock() {}

    }


    public static final class RefreshRalvaTia implements SmartLockAction {

        public static final RefreshRalvaTia INSTANCE = new RefreshRalvaTia();

        private RefreshRalvaTia() {}

    }


    public static final class ShowSmartLockError implements SmartLockAction {

        public static final ShowSmartLockError INSTANCE = new ShowSmartLockError();

        private ShowSmartLockError() {}

    }

}
