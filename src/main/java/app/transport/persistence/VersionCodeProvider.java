/*
 * Dagger factory for the app version code from ApplicationModule. get boxes the int into an
 * Integer, and create always returns the single lazily built holder instance.
 */
package app.transport.persistence;

import dagger.internal.Factory;

public final class VersionCodeProvider implements Factory {
  public static VersionCodeProvider create() {
    return Holder.INSTANCE;
  }

  public static int provideVersionCode() {
    return ApplicationModule.provideVersionCode();
  }

  @Override
  public Integer get() {
    return provideVersionCode();
  }

  private abstract static class Holder {
    private static final VersionCodeProvider INSTANCE = new VersionCodeProvider();
  }
}
