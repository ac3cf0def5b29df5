package app.rx;

/**
 * A resource or subscription that can be released once: dispose releases it, isDisposed tells
 * whether that has happened.
 */
public interface Disposable {

    void dispose();

    boolean isDisposed();
}
