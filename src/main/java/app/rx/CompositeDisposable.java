package app.rx;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

import checks.Checks;
import collections.DisposableSet;
import disposables.DisposableContainer;
import errors.RxErrorHandler;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created by the first add and set back to null on dispose. Written only under this object's
     * lock.
     */
    DisposableSet resources;

    /**
     * Read without the lock as a fast path. Every check is repeated inside the lock before
     * resources is touched.
     */
    volatile boolean disposed;

    /**
     * Removes and disposes the given disposable if it is part of this
     * container.
     *
     * @param disposable the disposable to delete, not {@code null}
     * @return {@code true} if the operation was successful
     */
    @Override
    public boolean delete(Disposable disposable) {
        // Only a disposable that was actually held is disposed; one outside the set is left
        // untouched.
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Removes (but does not dispose) the given disposable if it is part of this
     * container.
     *
     * @param disposable the disposable to remove, not {@code null}
     * @return {@code true} if the operation was successful
     */
    @Override
    public boolean remove(Disposable disposable) {
        Checks.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            DisposableSet set = resources;
            // A null set means nothing has been added yet.
            if (set == null || !set.remove(disposable)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds a disposable to this container or disposes it if the container has been disposed.
     *
     * @param disposable the disposable to add, not {@code null}
     * @return {@code true} if the operation was successful
     */
    @Override
    public boolean add(Disposable disposable) {
        Checks.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    DisposableSet set = resources;
                    if (set == null) {
                        set = new DisposableSet();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached only once the container is disposed, so late additions are disposed at once
        // instead of being held.
        disposable.dispose();
        return false;
    }

    /**
     * Disposes the disposables in the container registered via add.
     */
    void disposeAll(DisposableSet set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;

        // Every element is disposed even if earlier ones throw. Errors are collected and thrown
        // together after the loop.
        for (Object o : set.toArray()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    RxErrorHandler.handle(ex);
                    if (errors == null) {
                        errors = new ArrayList<>();
                    }
                    errors.add(ex);
                }
            }
        }
        if (errors != null) {
            // A single failure goes through ExceptionHelper alone. Two or more are bundled into
            // one CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.c(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        DisposableSet set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag and the detached set change together under the lock. Only one caller ever
            // runs disposeAll, and later adds dispose their argument.
            disposed = true;
            set = resources;
            resources = null;
        }

        // Runs outside the lock, so code inside the disposables cannot hold up other callers of
        // this container.
        disposeAll(set);
    }

    public boolean isDisposed() {
        return disposed;
    }
}
