/*
 * Provides one shared Compose content block with an empty body. It is created in the static
 * initializer as a composable lambda, keyed by the same integer its trace call uses, and returned
 * by getLambda1.
 */
package account.details.sheets;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class EditPasswordSheetComposables {
   public static final EditPasswordSheetComposables INSTANCE = new EditPasswordSheetComposables();
   private static Function2 lambda1;

   private static final UnitHolder emptyContent(Composer $composer, int $changed) {
      // Skips to the group end when the low two bits of the change flags are 2 and skipping is
      // allowed. The other branch brackets an empty body with trace calls, and only while tracing
      // is active.
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -1207218155,
               $changed,
               -1,
               "com.elnorel.elnorel.feature.account.account_details.ComposableSingletons$EditPasswordBottomSheetKt.lambda$-1207218155.<anonymous> (EditPasswordBottomSheet.kt:295)"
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
         -1207218155, false, (Function2<Composer, Integer, UnitHolder>) EditPasswordSheetComposables::emptyContent
      );
   }
}
