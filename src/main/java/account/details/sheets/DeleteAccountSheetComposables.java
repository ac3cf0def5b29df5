/*
 * Holds two fixed Compose content blocks, each wrapped once in the static initializer as a
 * composable lambda under a fixed integer key. One emits no UI and the other renders WarningView.
 * getLambda1 hands out the first, so every caller shares the same wrapped instance instead of
 * creating a new lambda for each composition.
 */
package account.details.sheets;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class DeleteAccountSheetComposables {
   public static final DeleteAccountSheetComposables INSTANCE = new DeleteAccountSheetComposables();
   private static Function2 lambda1;
   private static Function2 lambda2;

   private static final UnitHolder emptyContent(Composer $composer, int $changed) {
      // If the low two bits of the change flags equal 2 and the composer says it may skip, nothing
      // runs and the composer jumps to the end of this group. Otherwise the body runs between the
      // optional trace start and end calls.
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(657999382, $changed, -1, "com.elnorel.elnorel.feature.account.account_details.ComposableSingletons$DeleteAccountBottomSheetKt.lambda$657999382.<anonymous> (DeleteAccountBottomSheet.kt:79)");
         }

         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

      return UnitHolder.INSTANCE;
   }

   private static final UnitHolder warningContent(Composer $composer, int $changed) {
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-695876077, $changed, -1, "com.elnorel.elnorel.feature.account.account_details.ComposableSingletons$DeleteAccountBottomSheetKt.lambda$-695876077.<anonymous> (DeleteAccountBottomSheet.kt:168)");
         }

         // Renders WarningView with change flags 0, which is the only step that differs from the
         // empty block above.
         DeleteAccountBottomSheetKt.WarningView($composer, 0);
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
         657999382, false, (Function2<Composer, Integer, UnitHolder>) DeleteAccountSheetComposables::emptyContent
      );
      lambda2 = ComposableLambdaKt.composableLambdaInstance(
         -695876077, false, (Function2<Composer, Integer, UnitHolder>) DeleteAccountSheetComposables::warningContent
      );
   }
}
