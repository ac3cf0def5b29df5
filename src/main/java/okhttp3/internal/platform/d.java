/*
 * Chooses a platform object and reaches the Android application context through the current
 * platform. a() returns the first non-null result of two candidate lookups, while b() and d() act
 * only when the current platform is an AndroidPlatform.
 */
package okhttp3.internal.platform;

import android.content.Context;
import android.os.Build;

import platforms.AndroidPlatform;

import registry.PlatformRegistry;

public final class d {
   public static final d a = new d();

   private d() {}

   public final c_2 a() {
      // Runs on every call, before either candidate lookup.
      PlatformRegistry.INSTANCE.ensureInitialized();
      c_2 platform = a_2.f.a();
      if (platform == null) {
         platform = b_2.f.a();
      }

      // Reached only when both lookups return null; the message includes the running SDK_INT.
      if (platform == null) {
         int sdkInt = Build.VERSION.SDK_INT;
         throw new IllegalStateException("Expected Android API level 21+ but was " + sdkInt);
      }
      return platform;
   }

   public final Context b() {
      c_2 platform = c_2.a.e();
      AndroidPlatform androidPlatform;
      // A null or non-Android platform makes b() return null and d() do nothing.
      if (platform instanceof AndroidPlatform) {
         androidPlatform = (AndroidPlatform) platform;
      } else {
         androidPlatform = null;
      }

      if (androidPlatform != null) {
         return androidPlatform.getAppContext();
      }
      return null;
   }

   public final boolean c() {
      return true;
   }

   public final void d(Context context) {
      c_2 platform = c_2.a.e();
      AndroidPlatform androidPlatform;
      if (platform instanceof AndroidPlatform) {
         androidPlatform = (AndroidPlatform) platform;
      } else {
         androidPlatform = null;
      }

      if (androidPlatform != null) {
         androidPlatform.attach(context);
      }
   }
}
