/*
 * Keeps one composable lambda, built once when the class loads, whose body draws the door logs
 * screen; getDoorLogsLambda returns that same object on every call.
 */
package app.access.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.elnorel.elnorel.feature.access.DoorLogsScreenKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

public final class DoorLogsComposables {

    public static final DoorLogsComposables instance = new DoorLogsComposables();

    private static Function2 doorLogsLambda = ComposableLambdaKt.composableLambdaInstance(894703695, false,
            (Function2<Composer, Integer, UnitHolder>) (composer, i) -> invoke(composer, i));

    // Composable body that shows the door logs screen, skipped when the composer allows it
    private static final UnitHolder invoke(Composer composer, int i) {
        // Skips only when the low two bits of i equal 2 and the composer reports skipping: i = 6
        // gives 6 & 3 = 2 and may skip, while i = 3 always draws.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(894703695, i, -1, "com.elnorel.elnorel.feature.access.ComposableSingletons$DoorLogsFragmentKt.lambda$894703695.<anonymous> (DoorLogsFragment.kt:61)");
            }
            // The last argument is a default mask with bit 0 set, so the screen's first parameter
            // takes its default and the null passed for it is not used.
            DoorLogsScreenKt.DoorLogsScreen(null, composer, 0, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return UnitHolder.INSTANCE;
    }

    public final Function2 getDoorLogsLambda() {
        return doorLogsLambda;
    }
}
