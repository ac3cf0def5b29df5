/*
 * Draws a circular progress indicator in a fixed palette color and follows the Compose
 * restartable-group protocol. Change bits for the modifier decide whether the body runs or is
 * skipped. On skip, the composer jumps to the group end. After the group closes, a restart lambda
 * is registered that can call the loader again with the same modifier.
 */
package app.ui.compose;

import androidx.compose.material.ProgressIndicatorKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import analytics.pairs.UnitHolder;

import app.theme.ColorPalette;

public abstract class BmxCircleLoaderKt {
  /**
   * Bit 0 of $default means the modifier argument was omitted; $changed carries the caller's
   * change bits for it.
   */
  public static final void BmxCircleLoader(Modifier modifier, Composer $composer, int $changed, int $default) {
    $composer = $composer.startRestartGroup(-970942425);
    int $dirty = $changed;
    // flush is non-zero when the caller relied on the default modifier.
    int flush = $default & 1;
    if (flush != 0) {
      // A defaulted modifier is treated as unchanged, so it can never force the body to run by
      // itself.
      $dirty |= 6;
    } else if (($changed & 6) == 0) {
      // When the caller gave no change information, the composer compares the modifier with the
      // last value: 4 marks changed, 2 marks unchanged.
      $dirty |= ($composer.changed(modifier) ? 4 : 2);
    }
    // Skips only when the modifier is marked unchanged and the composer allows skipping. For
    // example, an unchanged modifier gives $dirty & 3 == 2, so it skips, while a changed one gives
    // 0 and runs.
    if ((($dirty & 3) != 2) || !$composer.getSkipping()) {
      if (flush != 0) {
        // The default Modifier is substituted only when the body actually runs, so a skipped call
        // keeps the given value.
        modifier = Modifier.Companion;
      }
      // Trace events are emitted only while a composition trace is active, keeping the normal path
      // free of tracing work.
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventStart(-970942425, $dirty, -1, "com.elnorel.elnorel.component.loading.BmxCircleLoader (BmxCircleLoader.kt:8)");
      }
      // $dirty & 14 passes on only the modifier's change bits, so the indicator can skip work when
      // its modifier is unchanged.
      ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(modifier, ColorPalette.getSwatch79(), 0.0F, 0L, 0, $composer, $dirty & 14 | 48, 28);
      if (ComposerKt.isTraceInProgress()) {
        ComposerKt.traceEventEnd();
      }
    } else {
      $composer.skipToGroupEnd();
    }
    // endRestartGroup returns null when nothing in the body read state that could need a restart,
    // so no lambda is registered then.
    ScopeUpdateScope $this$endRestartGroup$iv = $composer.endRestartGroup();
    if ($this$endRestartGroup$iv != null) {
      // Captured into a final local so the lambda restarts with the modifier actually used,
      // including the substituted default.
      Modifier restartModifier = modifier;
      $this$endRestartGroup$iv.updateScope((nextComposer, force) ->
          restartBmxCircleLoader(restartModifier, $changed, $default, nextComposer, (int) force));
    }
  }

  // Re-invokes the loader when its recompose scope is restarted
  private static final UnitHolder restartBmxCircleLoader(Modifier modifier, int $changed, int $default, Composer $composer, int force) {
    // ORing in bit 0 forces the restarted call to run instead of skipping, and updateChangedFlags
    // adjusts the caller's change bits for reuse on the restart.
    BmxCircleLoader(modifier, $composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1), $default);
    return UnitHolder.INSTANCE;
  }
}
