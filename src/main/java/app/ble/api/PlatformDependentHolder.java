/*
 * Holds one fixed c_2, built once from the name kotlin.internal.PlatformDependent and shared
 * through a static getter.
 */
package app.ble.api;

import co.c_2;

public abstract class PlatformDependentHolder {
    private static final c_2 platformName = new c_2("kotlin.internal.PlatformDependent");

    public static final c_2 getPlatformName() {
        return platformName;
    }
}
