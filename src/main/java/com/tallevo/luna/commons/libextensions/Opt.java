/*
 * Holds a possibly-null value like a minimal Optional, where of(null) returns one shared empty
 * instance.
 */
package com.tallevo.luna.commons.libextensions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Opt<T> {
  private static final Opt<?> EMPTY = new Opt<>();

  private final T value;

  private Opt() {
    this.value = null;
  }

  private Opt(T value) {
    this.value = value;
  }

  @NonNull
  public static <T> Opt<T> empty() {
    // The unchecked cast is harmless because the shared empty instance holds no value of any type.
    @SuppressWarnings("unchecked")
    Opt<T> t = (Opt<T>) EMPTY;
    return t;
  }

  @NonNull
  public static <T> Opt<T> of(@Nullable T t) {
    return t == null ? empty() : new Opt<>(t);
  }

  @Nullable
  public T get() {
    return value;
  }

  public boolean isPresent() {
    return value != null;
  }

  @NonNull
  @Override
  public String toString() {
    return "Opt:[" + (value == null ? "EMPTY" : value.toString()) + "]";
  }
}
