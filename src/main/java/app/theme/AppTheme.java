/*
 * Reads the current theme's colours, dimensions, shapes and typography from their composition
 * locals through the composer each caller passes, so each result is the value provided nearest
 * above the calling composable. All four getters take the same steps: start a trace event only
 * while tracing runs, consume the local, end the trace under the same check, and return the cast
 * value. The private constructor leaves instance as the only object.
 */
package app.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class AppTheme {

    public static final AppTheme instance = new AppTheme();

    private AppTheme() {
    }

    public final ButterflyColors getColors(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            // Start and end are guarded by the same check, so once consume returns, any event
            // started here is ended before the value comes back.
            ComposerKt.traceEventStart(-1617261235, i, -1, "com.elnorel.elnorel.theme.ButterflyTheme.<get-colors> (Theme.kt:51)");
        }
        // The cast assumes the local holds a ButterflyColors. A provider of any other type makes this
        // line throw ClassCastException.
        ButterflyColors colorScheme = (ButterflyColors) composer.consume(AppColors.getLocalAppColors());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return colorScheme;
    }

    public final ButterflyDimensions getDimens(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1242545130, i, -1, "com.elnorel.elnorel.theme.ButterflyTheme.<get-dimens> (Theme.kt:60)");
        }
        // Reading through consume also subscribes the calling composable to this local, so a newly
        // provided value recomposes it.
        ButterflyDimensions dimensions = (ButterflyDimensions) composer.consume(ThemeDimensions.getLocalDimensions());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return dimensions;
    }

    public final ButterflyShape getShapes(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1077309692, i, -1, "com.elnorel.elnorel.theme.ButterflyTheme.<get-shapes> (Theme.kt:57)");
        }
        ButterflyShape appShapes = (ButterflyShape) composer.consume(ShapeDefaults.getLocalShapes());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return appShapes;
    }

    public final Typography getTypography(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-785765844, i, -1, "com.elnorel.elnorel.theme.ButterflyTheme.<get-typography> (Theme.kt:54)");
        }
        Typography typography = (Typography) composer.consume(AppTypography.getLocalTypography());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return typography;
    }
}
