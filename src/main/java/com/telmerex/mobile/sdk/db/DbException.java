/*
 * Checked exception built from a message, a cause or both; StorageException extends it.
 */
package com.telmerex.mobile.sdk.db;

public class DbException extends Exception {
    public DbException(String tag) {
        super(tag);
    }

    public DbException(String tag, Throwable t) { super(tag,t); }

    public DbException(Throwable t) {
        super(t);
    }
}
