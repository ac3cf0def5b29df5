/*
 * Holds two composable lambdas. The body applies AppTheme with the nav-host lambda as its content,
 * and the nav-host lambda remembers a NavHostController and passes it to LornenoFobNavHost. Only
 * the body is exposed, through getBodyLambda. Both render functions skip when Compose allows it,
 * and otherwise wrap their work in optional trace events keyed by the number given to
 * composableLambdaInstance.
 */
package app.lorneno;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigator;
import androidx.navigation.compose.NavHostControllerKt;

import analytics.pairs.UnitHolder;

import app.theme.ThemeKt;

import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobNavHostKt;

import kotlin.jvm.functions.Function2;

public final class LornenoFobSingletons {
    public static final LornenoFobSingletons instance = new LornenoFobSingletons();

    private static Function2 navHostLambda = ComposableLambdaKt.composableLambdaInstance(-845487870, false, (Function2) (composer, changed) -> composeNavHost((Composer) composer, (int) changed));
    private static Function2 bodyLambda = ComposableLambdaKt.composableLambdaInstance(-1633807962, false, (Function2) (composer, changed) -> composeBody((Composer) composer, (int) changed));

    private static final UnitHolder composeBody(Composer $composer, int $changed) {
        // Runs unless the low two bits of $changed equal 2 and the composer is skipping. With
        // $changed 2, (2 & 3) ^ 2 is 0, so a skipping composer jumps to the group end. With
        // $changed 0 the result is 2, and the body always runs.
        if (((($changed & 3) ^ 2) != 0) || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1633807962, $changed, -1, "com.elnorel.elnorel.feature.lorneno.fob.ComposableSingletons$LornenoFobActivityKt.lambda$-1633807962.<anonymous> (LornenoFobActivity.kt:14)");
            }

            // Passing navHostLambda as the theme's content nests the navigation host inside the
            // app theme.
            ThemeKt.AppTheme(false, navHostLambda, $composer, 48, 1);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return UnitHolder.INSTANCE;
            }

            return UnitHolder.INSTANCE;
        }

        // Skips this group, leaving its earlier output in place.
        $composer.skipToGroupEnd();

        return UnitHolder.INSTANCE;
    }

    private static final UnitHolder composeNavHost(Composer $composer, int $changed) {
        if (((($changed & 3) ^ 2) != 0) || !$composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-845487870, $changed, -1, "com.elnorel.elnorel.feature.lorneno.fob.ComposableSingletons$LornenoFobActivityKt.lambda$-845487870.<anonymous> (LornenoFobActivity.kt:15)");
            }

            // rememberNavController with no extra navigators keeps the same controller across
            // recompositions of this lambda.
            NavHostController navController = NavHostControllerKt.rememberNavController(new Navigator[0], $composer, 0);

            LornenoFobNavHostKt.LornenoFobNavHost(navController, $composer, 0);

            // traceEventEnd runs only when tracing is active, matching the conditional start
            // above.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return UnitHolder.INSTANCE;
            }

            return UnitHolder.INSTANCE;
        }

        $composer.skipToGroupEnd();

        return UnitHolder.INSTANCE;
    }

    public final Function2 getBodyLambda() {
        return bodyLambda;
    }
}
