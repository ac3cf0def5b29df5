/*
 * Provides one static composable lambda for the cameras list. When recomposition can't be skipped,
 * it remembers a NavHostController with no extra navigators and passes it to
 * CameraNavHost.Content, with optional trace events around the call.
 */
package app.compose.cameras;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavHostController;
import androidx.navigation.Navigator;
import androidx.navigation.compose.NavHostControllerKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class CamerasListFragmentComposables {

    public static final CamerasListFragmentComposables INSTANCE = new CamerasListFragmentComposables();

    // region navHostLambda

    private static Function2 navHostLambda = ComposableLambdaKt.composableLambdaInstance(548908161, false, new Function2<Composer, Integer, UnitHolder>() {
        public final UnitHolder invoke(Composer $composer, Integer $changed) {
            if (($changed & 3) == 2 && $composer.getSkipping()) {
                $composer.skipToGroupEnd();
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(548908161, $changed, -1, "com.elnorel.elnorel.feature.cameras.ComposableSingletons$CamerasListFragmentKt.lambda$548908161.<anonymous> (CamerasListFragment.kt:22)");
                }
                // rememberNavController returns the same controller across recompositions, so
                // navigation state persists instead of resetting each time; the empty Navigator
                // array adds no navigators beyond the defaults.
                NavHostController navController = NavHostControllerKt.rememberNavController(new Navigator[0], $composer, 0);
                CameraNavHost.Content(navController, $composer, 0);
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd();
                }
            }
            return UnitHolder.INSTANCE;
        }
    });

    public final Function2 getNavHostLambda() {
        return navHostLambda;
    }

    // endregion
}
