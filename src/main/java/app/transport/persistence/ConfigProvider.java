/*
 * Dagger factory returning the Config from ApplicationModule after d.d. create always returns the
 * one holder-initialized instance, while get calls the module again each time.
 */
package app.transport.persistence;

import dagger.internal.Factory;
import dg.d;

public final class ConfigProvider implements Factory {
  public static ConfigProvider create() {
    return Holder.INSTANCE;
  }

  public static Config provideConfig() {
    return (Config) d.d(ApplicationModule.provideConfig());
  }

  @Override
  public Config get() {
    return provideConfig();
  }

  private abstract static class Holder {
    private static final ConfigProvider INSTANCE = new ConfigProvider();
  }
}
