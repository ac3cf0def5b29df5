/*
 * Dagger factory that hands out the package name from ApplicationModule, passing it through d.d.
 * One shared instance is created lazily through the holder class.
 */
package app.transport.persistence;

import dagger.internal.Factory;
import dg.d;

public final class ApplicationIdProvider implements Factory {
  public static ApplicationIdProvider create() {
    return Holder.INSTANCE;
  }

  public static String providePackageName() {
    return (String) d.d(ApplicationModule.providePackageName());
  }

  @Override
  public String get() {
    return providePackageName();
  }

  private abstract static class Holder {
    private static final ApplicationIdProvider INSTANCE = new ApplicationIdProvider();
  }
}
