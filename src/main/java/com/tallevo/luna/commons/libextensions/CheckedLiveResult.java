/*
 * Wraps a MutableLiveData so that each value set or posted is delivered as a one-shot result.
 * Every value is boxed in a LiveResult whose handled flag flips the first time it is read through
 * getIfNotHandled. Reads through getValue, observe or LiveResultObserver all go through that flag.
 * A result that was already consumed therefore comes back as null instead of being handed out
 * again, for example when LiveData redelivers its last value to a new observer.
 */
package com.tallevo.luna.commons.libextensions;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

public class CheckedLiveResult<T> {

  public static class LiveResult<A> {
    private final A value;
    private boolean handled;

    public LiveResult(A content) {
      this.value = content;
      handled = false;
    }

    public A get() {
      return value;
    }

    @Nullable
    public A getIfNotHandled() {
      if (handled) {
        return null;
      } else {
        setHandled();
        return value;
      }
    }

    public boolean isHandled() {
      return handled;
    }

    public A peek() {
      return value;
    }

    public void setHandled() {
      handled = true;
    }
  }

  public static class LiveResultObserver<T> implements Observer<LiveResult<T>> {
    private final ContentNotHandled<T> observer;

    @Override
    public void onChanged(@Nullable LiveResult<T> liveResult) {
      if (liveResult != null) {
        T result = liveResult.getIfNotHandled();
        if (result != null) {
          observer.onContentNotHandled(result);
        }
      }
    }

    public LiveResultObserver(ContentNotHandled<T> observer) {
      this.observer = observer;
    }

    public interface ContentNotHandled<T> {
      void onContentNotHandled(T content);
    }
  }

  /**
   * A raw Function is shared by all element types; getMapper only casts it, which works because
   * the mapping never touches T itself.
   */
  private static final Function MAPPER = new Function() {
    @Override
    public Object apply(Object input) {
      if (input != null) {
        return ((LiveResult) input).getIfNotHandled();
      } else {
        return null;
      }
    }
  };

  private static <T> Function<LiveResult<T>, T> getMapper() {
    return (Function<LiveResult<T>, T>) MAPPER;
  }

  private final MutableLiveData<LiveResult<T>> delegate;

  public CheckedLiveResult() {
    this(new MutableLiveData<>());
  }

  public CheckedLiveResult(
      MutableLiveData<LiveResult<T>> delegate) {
    this.delegate = delegate;
  }

  @Nullable
  public T getValue() {
    return Transformations.map(delegate, CheckedLiveResult.<T>getMapper()::apply).getValue();
  }

  @MainThread
  public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<T> observer) {
    // Each call builds its own mapped LiveData over the same LiveResult objects. With several
    // observers, only the first to map a given result gets the value and the others receive null.
    Transformations.map(delegate, CheckedLiveResult.<T>getMapper()::apply).observe(owner, observer);
  }

  public void postValue(T value) {
    delegate.postValue(new LiveResult<>(value));
  }

  public void setValue(T value) {
    // Each set or post wraps the value in a fresh LiveResult, so a new value starts unhandled even
    // if it equals an earlier one.
    delegate.setValue(new LiveResult<>(value));
  }
}
