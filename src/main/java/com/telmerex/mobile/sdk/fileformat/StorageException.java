/*
 * DbException subtype that StorageManager throws, built from a message or a wrapped cause.
 */
package com.telmerex.mobile.sdk.fileformat;

import com.telmerex.mobile.sdk.db.DbException;

public class StorageException extends DbException {
    public StorageException(String tag) {
        super(tag);
    }

    public StorageException(Throwable t) {
        super(t);
    }
}
