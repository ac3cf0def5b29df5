/*
 * Wraps the Material 3 checkbox so its colors come from a CheckboxStyle, and fills in the
 * modifier, enabled state and style when the caller leaves them out. Checkbox tracks which of its
 * five arguments changed since the last composition and skips when none did. Otherwise it resolves
 * defaults and forwards everything, turning the style into CheckboxColors through the current
 * composer. recompose lets Compose rerun it alone.
 */
package app.component;

import androidx.compose.material3.CheckboxKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import analytics.pairs.UnitHolder;
import kotlin.jvm.functions.Function1;

public abstract class Checkbox {
    public static final void Checkbox(boolean checked, Function1 onCheckedChange, Modifier modifier, boolean enabled, CheckboxStyle colors, Composer composer, int changed, int defaults) {
        CheckboxStyle currentColors = colors;
        Modifier currentModifier = modifier;
        boolean currentEnabled = enabled;
        int dirty = changed;
        Composer startRestartGroup = composer.startRestartGroup(851954116);
        if ((changed & 6) == 0) {
            dirty = (startRestartGroup.changed(checked) ? 4 : 2) | changed;
        }
        if ((changed & 48) == 0) {
            // The callback is compared by reference through changedInstance rather than by equals.
            dirty |= startRestartGroup.changedInstance(onCheckedChange) ? 32 : 16;
        }
        int defaultModifier = defaults & 4;
        if (defaultModifier != 0) {
            dirty |= 384;
        } else if ((changed & 384) == 0) {
            dirty |= startRestartGroup.changed(currentModifier) ? 256 : 128;
        }
        int defaultEnabled = defaults & 8;
        if (defaultEnabled != 0) {
            dirty |= 3072;
        } else if ((changed & 3072) == 0) {
            dirty |= startRestartGroup.changed(currentEnabled) ? 2048 : 1024;
        }
        int defaultColors = defaults & 16;
        if (defaultColors != 0) {
            dirty |= 24576;
        } else if ((changed & 24576) == 0) {
            // When bit 15 (32768) is set in the caller's flags the style is compared by reference,
            // otherwise by equals, which both style singletons implement so the same style counts
            // as unchanged.
            dirty |= ((changed & 32768) == 0 ? startRestartGroup.changed(currentColors) : startRestartGroup.changedInstance(currentColors)) ? 16384 : 8192;
        }
        // 9363 masks the force bit and the unchanged bit of each of the five slots; 9362 means
        // every argument is unchanged and no rerun was forced, the only case that may skip.
        if ((dirty & 9363) == 9362 && startRestartGroup.getSkipping()) {
            startRestartGroup.skipToGroupEnd();
        } else {
            if (defaultModifier != 0) {
                currentModifier = Modifier.Companion;
            }
            if (defaultEnabled != 0) {
                currentEnabled = true;
            }
            if (defaultColors != 0) {
                currentColors = CheckboxStyle.DefaultCheckboxStyle.INSTANCE;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(851954116, dirty, -1, "com.example.app.component.AppCheckbox (AppCheckbox.kt:19)");
            }
            // dirty >> 12 & 14 moves the style's slot (bits 13-15) into slot 0 for colors(); dirty
            // & 8190 forwards the first four argument slots, which the Material checkbox takes in
            // the same order, and 32 marks its sixth argument, passed as null, as defaulted.
            CheckboxKt.Checkbox(checked, onCheckedChange, currentModifier, currentEnabled, currentColors.colors(startRestartGroup, dirty >> 12 & 14), null, startRestartGroup, dirty & 8190, 32);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        CheckboxStyle finalColors = currentColors;
        Modifier finalModifier = currentModifier;
        boolean finalEnabled = currentEnabled;
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            // The rerun gets the resolved modifier, enabled flag and style captured here, together
            // with the original flags.
            endRestartGroup.updateScope((scopeComposer, scopeFlags) -> recompose(checked, onCheckedChange, finalModifier, finalEnabled, finalColors, changed, defaults, scopeComposer, (int) scopeFlags));
        }
    }

    private static final UnitHolder recompose(boolean checked, Function1 onCheckedChange, Modifier modifier, boolean enabled, CheckboxStyle colors, int changed, int defaults, Composer composer, int scopeFlags) {
        // Bit 0 forces the rerun past the skip check.
        Checkbox(checked, onCheckedChange, modifier, enabled, colors, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return UnitHolder.INSTANCE;
    }
}
