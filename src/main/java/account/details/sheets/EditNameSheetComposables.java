/*
 * Keeps one Compose content block that emits no UI, wrapped once at class load as a composable
 * lambda under a fixed key. getLambda1 returns that same instance on every call.
 */
package account.details.sheets;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class EditNameSheetComposables {
   public static final EditNameSheetComposables INSTANCE = new EditNameSheetComposables();
   private static Function2 lambda1;

   private static final UnitHolder emptyContent(Composer $composer, int $changed) {
      // When the low two flag bits equal 2 and the composer may skip, the group is skipped.
      // Otherwise only the optional trace start and end calls run, and nothing is drawn.
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -830117943, $changed, -1, "com.elnorel.elnorel.feature.account.account_details.ComposableSingletons$EditNameBottomSheetKt.lambda$-830117943.<anonymous> (EditNameBottomSheet.kt:130)"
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
         -830117943, false, (Function2<Composer, Integer, UnitHolder>) EditNameSheetComposables::emptyContent
      );
   }
}
