/*
 * Exposes, through getLambda1, a single Compose content block that renders nothing. It is built
 * once at class load under a fixed integer key, so all callers reuse it.
 */
package account.details.sheets;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class EditPhoneSheetComposables {
   public static final EditPhoneSheetComposables INSTANCE = new EditPhoneSheetComposables();
   private static Function2 lambda1;

   private static final UnitHolder emptyContent(Composer $composer, int $changed) {
      // A change-flag value whose low two bits are 2, together with a composer that may skip,
      // skips the group. Any other case runs the empty body, traced only while tracing is on.
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -1279807977, $changed, -1, "com.elnorel.elnorel.feature.account.account_details.ComposableSingletons$EditPhoneBottomSheetKt.lambda$-1279807977.<anonymous> (EditPhoneBottomSheet.kt:327)"
            );
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

      return UnitHolder.INSTANCE;
   }

   public final Function2 getLambda1() {
      return lambda1;
   }

   static {
      lambda1 = ComposableLambdaKt.composableLambdaInstance(
         -1279807977, false, (Function2<Composer, Integer, UnitHolder>) EditPhoneSheetComposables::emptyContent
      );
   }
}
