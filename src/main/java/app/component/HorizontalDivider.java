/*
 * Draws a horizontal Material divider whose color and thickness come from the theme's border color
 * and divider dimension, leaving only the modifier to the caller. divider follows Compose's
 * restart protocol: it skips when the modifier is unchanged and registers recompose for isolated
 * reruns.
 */
package app.component;

import androidx.compose.material3.DividerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import analytics.pairs.UnitHolder;
import app.theme.ThemeAccessor;

public abstract class HorizontalDivider {
    public static final void divider(Modifier modifier, Composer composer, int changed, int defaults) {
        int dirty;
        Modifier currentModifier = modifier;
        Composer startRestartGroup = composer.startRestartGroup(328301417);
        int defaultModifier = defaults & 1;
        if (defaultModifier != 0) {
            // A defaulted modifier marks slot bits 1-2 as static, so it is never compared.
            dirty = changed | 6;
        } else if ((changed & 6) == 0) {
            dirty = changed | (startRestartGroup.changed(modifier) ? 4 : 2);
        } else {
            dirty = changed;
        }
        // 3 masks the force bit and the modifier's unchanged bit; 2 means unchanged and not
        // forced, the only case that may skip.
        if ((dirty & 3) != 2 || !startRestartGroup.getSkipping()) {
            if (defaultModifier != 0) {
                currentModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(328301417, dirty, -1, "com.example.app.component.AppHorizontalDivider (AppHorizontalDivider.kt:11)");
            }
            long color = ThemeAccessor.instance.getColors(startRestartGroup, 6).getBorder();
            // dirty & 14 hands the modifier's slot to Divider, whose first parameter is also the
            // modifier; defaults is 0 because thickness and color are always passed.
            DividerKt.Divider_9IZ8Weo(currentModifier, ThemeAccessor.instance.getDimens(startRestartGroup, 6).getDivider().getThickness(), color, startRestartGroup, dirty & 14, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        Modifier finalModifier = currentModifier;
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope((scopeComposer, scopeFlags) -> recompose(finalModifier, changed, defaults, scopeComposer, (int) scopeFlags));
        }
    }

    private static final UnitHolder recompose(Modifier modifier, int changed, int defaults, Composer composer, int scopeFlags) {
        // Bit 0 forces the rerun to draw instead of skipping.
        divider(modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return UnitHolder.INSTANCE;
    }
}
