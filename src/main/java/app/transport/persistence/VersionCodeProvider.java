package app.transport.persistence;

import dg.b_2;

public final class VersionCodeProvider implements b_2 {
  public static VersionCodeProvider create() {
    return Holder.INSTANCE;
  }

  public static int provideVersionCode() {
    return ApplicationModule.provideVersionCode();
  }

  @Override
  public Integer get() {
    // Calls ApplicationModule on every get and boxes the int result to Integer.
    return provideVersionCode();
  }

  private abstract static class Holder {
    private static final VersionCodeProvider INSTANCE = new VersionCodeProvider();
  }
}
