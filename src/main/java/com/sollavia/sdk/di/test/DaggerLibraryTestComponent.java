/*
 * An outer class that cannot be constructed from outside, holding a private-constructed Builder
 * and an empty LibraryTestComponent implementation.
 */
package com.sollavia.sdk.di.test;

public final class DaggerLibraryTestComponent {
  private DaggerLibraryTestComponent() {
  }

  public static final class Builder {
    private Builder() {}
  }

  public static final class LibraryTestComponentImpl implements LibraryTestComponent {
  }
}
