/*
 * Holds screen-level composable lambdas as static singletons, each built once with
 * composableLambdaInstance, so every caller reuses the same instance and no new lambda is
 * allocated on each recomposition. Each lambda follows the same pattern: skip the whole group when
 * the composer reports nothing changed, otherwise emit one banner or error-state composable from
 * CamerasListScreenKt between optional trace start and end events. The first two lambdas are
 * reached through getters on INSTANCE.
 */
package app.compose.cameras;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.elnorel.elnorel.feature.cameras.CamerasListScreenKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class CamerasListComposables {

  /**
   * The lambdas are static fields, so this instance and any other see the same ones; the getters
   * are called through it.
   */
  public static final CamerasListComposables INSTANCE = new CamerasListComposables();

  // region listPreviewLambda

  private static Function2 listPreviewLambda = ComposableLambdaKt.composableLambdaInstance(-293399185, false, new Function2<Composer, Integer, UnitHolder>() {
      public final UnitHolder invoke(Composer $composer, Integer $changed) {
          // When the low two bits of $changed equal 2 and the composer is already skipping, the
          // earlier output is kept by jumping to the group end instead of emitting the banner
          // again.
          if (($changed & 3) == 2 && $composer.getSkipping()) {
              $composer.skipToGroupEnd();
          } else {
              // Tracing is paired: traceEventEnd below runs only under the same check, and the key
              // given here matches the one passed to composableLambdaInstance.
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-293399185, $changed, -1, "com.elnorel.elnorel.feature.cameras.ComposableSingletons$CamerasListScreenKt.lambda$-293399185.<anonymous> (CamerasListScreen.kt:252)");
              }
              // The trailing 1 is a defaults mask that tells the callee to use its own default for
              // the first argument, so the null passed in that slot is not used.
              CamerasListScreenKt.BmxOfflineBanner(null, $composer, 0, 1);
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
              }
          }
          return UnitHolder.INSTANCE;
      }
  });

  public final Function2 getListPreviewLambda() {
      return listPreviewLambda;
  }

  // endregion

  // region listContentLambda

  private static Function2 listContentLambda = ComposableLambdaKt.composableLambdaInstance(492951472, false, new Function2<Composer, Integer, UnitHolder>() {
      public final UnitHolder invoke(Composer $composer, Integer $changed) {
          if (($changed & 3) == 2 && $composer.getSkipping()) {
              $composer.skipToGroupEnd();
          } else {
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(492951472, $changed, -1, "com.elnorel.elnorel.feature.cameras.ComposableSingletons$CamerasListScreenKt.lambda$492951472.<anonymous> (CamerasListScreen.kt:261)");
              }
              CamerasListScreenKt.BackendErrorBanner(null, $composer, 0, 1);
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
              }
          }
          return UnitHolder.INSTANCE;
      }
  });

  public final Function2 getListContentLambda() {
      return listContentLambda;
  }

  // endregion

  // region listOverlayLambda

  private static Function2 listOverlayLambda = ComposableLambdaKt.composableLambdaInstance(-1030376392, false, new Function2<Composer, Integer, UnitHolder>() {
      public final UnitHolder invoke(Composer $composer, Integer $changed) {
          if (($changed & 3) == 2 && $composer.getSkipping()) {
              $composer.skipToGroupEnd();
          } else {
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventStart(-1030376392, $changed, -1, "com.elnorel.elnorel.feature.cameras.ComposableSingletons$CamerasListScreenKt.lambda$-1030376392.<anonymous> (CamerasListScreen.kt:572)");
              }
              CamerasListScreenKt.showNetworkErrorState($composer, 0);
              if (ComposerKt.isTraceInProgress()) {
                  ComposerKt.traceEventEnd();
              }
          }
          return UnitHolder.INSTANCE;
      }
  });

  // endregion
}
