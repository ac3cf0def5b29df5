package app.transport.persistence;

import android.content.Context;

import dg.b_2;
import dg.d;
import dm.a_2;

public final class ContextPackageNameProvider
    implements b_2 {
  private final a_2 contextProvider;

  public ContextPackageNameProvider(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextPackageNameProvider create(a_2 contextProvider) {
    return new ContextPackageNameProvider(contextProvider);
  }

  public static String providePackageName(Context context) {
    return (String) d.d(ApplicationModule.providePackageName(context));
  }

  @Override
  public String get() {
    // Asks contextProvider for the Context on every call rather than caching it, then derives the
    // package name.
    return providePackageName((Context) contextProvider.get());
  }
}
