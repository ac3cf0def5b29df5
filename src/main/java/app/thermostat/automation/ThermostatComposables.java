/*
 * Holds two Compose content lambdas, a white back-arrow icon and a white settings icon, each
 * labeled with a string resource as its content description. Both are built once in the static
 * initializer and handed out through getters, so every caller reuses the same instances. Each
 * lambda follows the Compose runtime's skip and trace protocol. It draws its icon unless the
 * composer reports it can skip. When a trace is running, it also wraps the work in paired trace
 * start and end calls.
 */
package app.thermostat.automation;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.rounded.ArrowBackKt;
import androidx.compose.material.icons.rounded.SettingsKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.StringResources_androidKt;

import analytics.pairs.UnitHolder;

import com.elnorel.elnorel.R;

import kotlin.jvm.functions.Function2;

/**
 * Static holders for Compose lambda content.
 */
public final class ThermostatComposables {

    public static final ThermostatComposables instance = new ThermostatComposables();

    /**
     * Assigned only in the static block below; the getters hand out these shared instances.
     */
    private static Function2 backIconLambda;
    private static Function2 settingsIconLambda;

    static {
        // The integer is this lambda's key for the composer and for trace events, and false
        // creates it as an untracked lambda instance.
        backIconLambda = ComposableLambdaKt.composableLambdaInstance(
                1635880785,
                false,
                (Function2<Composer, Integer, UnitHolder>) (composer, changed) -> {
                    // The body runs unless the low two bits of changed equal 2 while the composer
                    // is skipping; in that case the earlier output is kept.
                    if ((changed & 3) != 2 || !composer.getSkipping()) {
                        if (ComposerKt.isTraceInProgress()) {
                            // The start is emitted only while a trace is running, and it must pair
                            // with the traceEventEnd call after the icon is drawn.
                            ComposerKt.traceEventStart(
                                    1635880785,
                                    changed,
                                    -1,
                                    "com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ComposableSingletons$ThermostatTemperatureScreenKt.lambda$1635880785.<anonymous> (ThermostatTemperatureScreen.kt:337)"
                            );
                        }

                        ImageVector vector = ArrowBackKt.getArrowBack(Icons.AutoMirrored.Rounded.INSTANCE);
                        long tint = Color.Companion.getWhite_0d7_KjU();
                        // The string resource is passed as the icon's content description for
                        // accessibility, with a null modifier and a white tint.
                        IconKt.Icon_ww6aTOc(
                                vector,
                                StringResources_androidKt.stringResource(R.string.go_back, composer, 0),
                                null,
                                tint,
                                composer,
                                3072,
                                4
                        );

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        // Skipping jumps past this group and leaves its earlier content in place.
                        composer.skipToGroupEnd();
                    }

                    // The Function2 signature requires a return value, and the Unit holder serves
                    // as that result.
                    return UnitHolder.INSTANCE;
                }
        );

        // Follows the same protocol as the back icon but under its own key, drawing the rounded
        // settings icon labeled with the settings string.
        settingsIconLambda = ComposableLambdaKt.composableLambdaInstance(
                -1715790534,
                false,
                (Function2<Composer, Integer, UnitHolder>) (composer, changed) -> {
                    if ((changed & 3) != 2 || !composer.getSkipping()) {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(
                                    -1715790534,
                                    changed,
                                    -1,
                                    "com.elnorel.elnorel.feature.thermostat.thermostat_temperature.ComposableSingletons$ThermostatTemperatureScreenKt.lambda$-1715790534.<anonymous> (ThermostatTemperatureScreen.kt:355)"
                            );
                        }

                        ImageVector vector = SettingsKt.getSettings(Icons.Rounded.INSTANCE);
                        long tint = Color.Companion.getWhite_0d7_KjU();
                        IconKt.Icon_ww6aTOc(
                                vector,
                                StringResources_androidKt.stringResource(R.string.settings, composer, 0),
                                null,
                                tint,
                                composer,
                                3072,
                                4
                        );

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    } else {
                        composer.skipToGroupEnd();
                    }

                    return UnitHolder.INSTANCE;
                }
        );
    }

    /**
     * Returns the single shared instance created when the class loads.
     */
    public final Function2 getBackIconLambda() {
        return backIconLambda;
    }

    public final Function2 getSettingsIconLambda() {
        return settingsIconLambda;
    }
}
