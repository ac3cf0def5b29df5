/*
 * Dagger factory that resolves the package name from an Android Context. The Context is taken from
 * the injected provider on every get call and then passed to ApplicationModule and d.d.
 */
package app.transport.persistence;

import android.content.Context;

import dagger.internal.Factory;
import dg.d;
import javax.inject.Provider;

public final class ContextPackageNameProvider
    implements Factory {
  private final Provider contextProvider;

  public ContextPackageNameProvider(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Builds a new factory on each call, unlike the holder-based factories in this package.
   */
  public static ContextPackageNameProvider create(Provider contextProvider) {
    return new ContextPackageNameProvider(contextProvider);
  }

  public static String providePackageName(Context context) {
    return (String) d.d(ApplicationModule.providePackageName(context));
  }

  @Override
  public String get() {
    return providePackageName((Context) contextProvider.get());
  }
}
