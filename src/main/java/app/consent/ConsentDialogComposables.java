/*
 * Supplies Compose content blocks for a consent settings dialog: a title text, a message text, and
 * a block that calls showConsentDialog with two remembered callbacks that do nothing. Each block
 * is wrapped once in the static initializer as a composable lambda, keyed by the same integer its
 * trace call uses. The title and message are read from string resources and styled from the app
 * typography. getLambda1 and getLambda2 expose those two.
 */
package app.consent;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.elnorel.elnorel.R;

import analytics.pairs.UnitHolder;

import app.theme.AppThemeAccessor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ConsentDialogComposables {
   public static final ConsentDialogComposables INSTANCE = new ConsentDialogComposables();
   private static Function2 lambda1;
   private static Function2 lambda2;
   private static Function2 lambda3;

   private static final UnitHolder titleContent(Composer $composer, int $changed) {
      // Every block here uses the same skip rule. If the low two bits of the change flags equal 2
      // and the composer may skip, nothing is emitted and the group is skipped.
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -1586557755,
               $changed,
               -1,
               "com.elnorel.elnorel.feature.consent.ComposableSingletons$ConsentDialogKt.lambda$-1586557755.<anonymous> (ConsentDialog.kt:24)"
            );
         }

         // The final argument 65534 is a defaults mask with bits 1 through 15 set, so parameters 1
         // to 15 take their defaults and the nulls and zeros passed in those slots are ignored.
         // Only the text at index 0 and the style at index 16 come from this call.
         TextKt.Text__4IGK_g(
            StringResources_androidKt.stringResource(R.string.consent_settings_dialog_title, $composer, 0),
            null,
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            AppThemeAccessor.INSTANCE.getTypography($composer, 6).titleStyle(),
            $composer,
            0,
            0,
            65534
         );
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

      return UnitHolder.INSTANCE;
   }

   private static final UnitHolder messageContent(Composer $composer, int $changed) {
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -1858994042,
               $changed,
               -1,
               "com.elnorel.elnorel.feature.consent.ComposableSingletons$ConsentDialogKt.lambda$-1858994042.<anonymous> (ConsentDialog.kt:30)"
            );
         }

         // Same call shape as the title, differing only in the string resource and in using the
         // body style instead of the title style.
         TextKt.Text__4IGK_g(
            StringResources_androidKt.stringResource(R.string.consent_settings_dialog_message, $composer, 0),
            null,
            0L,
            0L,
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            AppThemeAccessor.INSTANCE.getTypography($composer, 6).bodyStyle(),
            $composer,
            0,
            0,
            65534
         );
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

      return UnitHolder.INSTANCE;
   }

   private static final UnitHolder dialogPreviewContent(Composer $composer, int $changed) {
      if (($changed & 3) == 2 && $composer.getSkipping()) {
         $composer.skipToGroupEnd();
      } else {
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(
               -1140156559,
               $changed,
               -1,
               "com.elnorel.elnorel.feature.consent.ComposableSingletons$ConsentDialogKt.lambda$-1140156559.<anonymous> (ConsentDialog.kt:61)"
            );
         }

         // Both callbacks are remembered no-ops so they survive recomposition
         Object remembered = $composer.rememberedValue();
         Composer.Companion companion = Composer.Companion;
         // rememberedValue returns the Empty sentinel only the first time this slot is reached.
         // The method reference is therefore stored once, and later recompositions read back the
         // same object.
         if (remembered == companion.getEmpty()) {
            Function0<UnitHolder> firstCallback = ConsentDialogComposables::noOpFirstCallback;
            remembered = firstCallback;
            $composer.updateRememberedValue(firstCallback);
         }

         Function0 firstAction = (Function0)remembered;
         // Remembered slots are read by position. Adding or reordering remember steps here would
         // change which stored value each read gets.
         remembered = $composer.rememberedValue();
         if (remembered == companion.getEmpty()) {
            Function0<UnitHolder> secondCallback = ConsentDialogComposables::noOpSecondCallback;
            remembered = secondCallback;
            $composer.updateRememberedValue(secondCallback);
         }

         // The first remembered callback and then the second are passed as the dialog's two
         // Function0 arguments.
         ConsentDialogKt.showConsentDialog(firstAction, (Function0)remembered, $composer, 54);
         if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
         }
      }

      return UnitHolder.INSTANCE;
   }

   /**
    * Both callbacks only return the shared UnitHolder instance and have no other effect.
    */
   private static final UnitHolder noOpFirstCallback() {
      return UnitHolder.INSTANCE;
   }

   private static final UnitHolder noOpSecondCallback() {
      return UnitHolder.INSTANCE;
   }

   public final Function2 getLambda1() {
      return lambda1;
   }

   public final Function2 getLambda2() {
      return lambda2;
   }

   static {
      // Wrapping happens once, at class load. Each key repeats the one its block passes to
      // traceEventStart.
      lambda1 = ComposableLambdaKt.composableLambdaInstance(
         -1586557755, false, (Function2<Composer, Integer, UnitHolder>) ConsentDialogComposables::titleContent
      );
      lambda2 = ComposableLambdaKt.composableLambdaInstance(
         -1858994042, false, (Function2<Composer, Integer, UnitHolder>) ConsentDialogComposables::messageContent
      );
      lambda3 = ComposableLambdaKt.composableLambdaInstance(
         -1140156559,
         false,
         (Function2<Composer, Integer, UnitHolder>) ConsentDialogComposables::dialogPreviewContent
      );
   }
}
