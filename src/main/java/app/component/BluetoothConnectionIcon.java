/*
 * Draws a round Bluetooth badge whose background color shows whether a connection exists, with a
 * white rounded Bluetooth glyph inside a theme-colored circle sized and padded from theme
 * dimensions. ConnectionIcon follows Compose's restart-group protocol: it compares its two inputs
 * with the last composition to decide whether to redraw or skip. It also registers recompose so
 * Compose can rerun it alone.
 */
package app.component;

import androidx.compose.foundation.BackgroundKt;
import androidx.compose.foundation.layout.PaddingKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.material.IconKt;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.rounded.BluetoothKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import analytics.pairs.UnitHolder;
import app.theme.ThemeAccessor;

public abstract class BluetoothConnectionIcon {
    public static final void ConnectionIcon(boolean isConnected, Modifier modifier, Composer composer, int changed, int defaults) {
        Modifier currentModifier = modifier;
        Composer startRestartGroup = composer.startRestartGroup(1944201261);
        // Slot bits 1-2 record isConnected: flags the caller already set are kept, otherwise 4
        // marks it changed and 2 unchanged since the last composition.
        int dirty = ((changed & 6) == 0 ? startRestartGroup.changed(isConnected) ? 4 : 2 : 0) | changed;
        int defaultModifier = defaults & 2;
        if (defaultModifier != 0) {
            // With defaults bit 1 set the modifier is the fixed default, so its slot (bits 4-6) is
            // marked static and is never compared.
            dirty |= 48;
        } else if ((changed & 48) == 0) {
            dirty |= startRestartGroup.changed(currentModifier) ? 32 : 16;
        }
        // 19 masks the force bit 0 plus the unchanged bits of both slots; with both inputs
        // unchanged dirty holds 2|16 = 18, so drawing is skipped if the composer allows it, while
        // a new isConnected puts 4 there instead, giving 16 and a redraw.
        if ((dirty & 19) != 18 || !startRestartGroup.getSkipping()) {
            if (defaultModifier != 0) {
                currentModifier = Modifier.Companion;
            }
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1944201261, dirty, -1, "com.example.app.component.AppBluetoothConnectionIcon (AppBluetoothConnectionIcon.kt:19)");
            }
            ImageVector bluetooth = BluetoothKt.getBluetooth(Icons.Rounded.INSTANCE);
            long white = Color.Companion.getWhite_0d7_KjU();
            long background;
            if (isConnected) {
                // Each branch has its own group key, so the slot table stays consistent when
                // isConnected flips between compositions.
                startRestartGroup.startReplaceGroup(66649044);
                background = ThemeAccessor.instance.getColors(startRestartGroup, 6).getBluetooth().getConnected();
                startRestartGroup.endReplaceGroup();
            } else {
                startRestartGroup.startReplaceGroup(66650997);
                background = ThemeAccessor.instance.getColors(startRestartGroup, 6).getBluetooth().getDisconnected();
                startRestartGroup.endReplaceGroup();
            }
            // The circular background is applied first, then the fixed size, then padding inside
            // it, so the glyph is inset within the colored circle; 3120 marks the null description
            // and the constant white tint as static.
            IconKt.Icon_ww6aTOc(bluetooth, (String) null, PaddingKt.padding_3ABfNKs(SizeKt.size_3ABfNKs(BackgroundKt.background_bw27NRU(currentModifier, background, RoundedCornerShapeKt.getCircleShape()), ThemeAccessor.instance.getDimens(startRestartGroup, 6).getIcon().getSize()), ThemeAccessor.instance.getDimens(startRestartGroup, 6).getPadding().getSmall()), white, startRestartGroup, 3120, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            startRestartGroup.skipToGroupEnd();
        }
        Modifier finalModifier = currentModifier;
        ScopeUpdateScope endRestartGroup = startRestartGroup.endRestartGroup();
        if (endRestartGroup != null) {
            // Compose calls this lambda to rerun only this function, using the modifier captured
            // after default resolution.
            endRestartGroup.updateScope((scopeComposer, scopeFlags) -> recompose(isConnected, finalModifier, changed, defaults, scopeComposer, (int) scopeFlags));
        }
    }

    private static final UnitHolder recompose(boolean isConnected, Modifier modifier, int changed, int defaults, Composer composer, int scopeFlags) {
        // Adding bit 0 forces the rerun past the skip check.
        ConnectionIcon(isConnected, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return UnitHolder.INSTANCE;
    }
}
