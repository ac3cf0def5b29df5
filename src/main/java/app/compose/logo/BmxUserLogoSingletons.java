/*
 * Holds one composable lambda, created once when the class loads, that draws nothing.
 * getLogoLambda hands back that same stored instance on every call. The lambda delegates to
 * logoContent, which either skips its group or brackets an empty body with trace start and end
 * events.
 */
package app.compose.logo;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import analytics.pairs.UnitHolder;

import kotlin.jvm.functions.Function2;

/* compiled from: BmxUserLogo.kt */
public final class BmxUserLogoSingletons {

    public static final BmxUserLogoSingletons INSTANCE = new BmxUserLogoSingletons();

    private static Function2 logoLambda = ComposableLambdaKt.composableLambdaInstance(-2064191169, false,
            (Function2<Composer, Integer, UnitHolder>) (composer, changed) -> logoContent(composer, changed));

    // Empty composable body: skips when possible, otherwise only records trace events.
    private static final UnitHolder logoContent(Composer composer, int changed) {
        // The group is skipped only when the low two bits of changed equal 2 and the composer
        // reports skipping; for example, changed = 6 gives 6 & 3 = 2 and skips, while changed = 1
        // gives 1 and runs the empty body.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Start and end are each guarded by the same tracing check, so a started event is
            // closed within this call while tracing stays on.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2064191169, changed, -1, "com.elnorel.elnorel.component.logo.ComposableSingletons$BmxUserLogoKt.lambda$-2064191169.<anonymous> (BmxUserLogo.kt:15)");
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return UnitHolder.INSTANCE;
    }

    public final Function2 getLogoLambda() {
        return logoLambda;
    }
}
