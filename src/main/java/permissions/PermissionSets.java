/*
 * A singleton holding fixed sets of runtime permission names for Bluetooth, camera and location,
 * with every set built once when the class loads.
 */
package permissions;

import android.os.Build;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class PermissionSets {

    public static final PermissionSets INSTANCE = new PermissionSets();

    private static final Set bluetoothPermissions;

    private static final Set cameraPermissions;

    private static final Set locationPermissions;
    public static final int PERMISSIONS_VERSION = 8;

    static {
        // SDK_INT is read only here. From 31 up, the Bluetooth set is advertise, scan and connect
        // plus fine location; on 29 and 30 it is fine location only; below 29 it is fine and
        // coarse location. For example, on SDK 30 getBluetoothPermissions returns just
        // ACCESS_FINE_LOCATION.
        int i = Build.VERSION.SDK_INT;
        Set permissions = i >= 31 ? SetsKt.setOf(new String[]{"android.permission.BLUETOOTH_ADVERTISE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}) : i >= 29 ? SetsKt.setOf("android.permission.ACCESS_FINE_LOCATION") : SetsKt.setOf(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
        bluetoothPermissions = permissions;
        cameraPermissions = SetsKt.setOf("android.permission.CAMERA");
        locationPermissions = SetsKt.setOf("android.permission.ACCESS_FINE_LOCATION");
    }

    private PermissionSets() {
    }

    public final Set getBluetoothPermissions() {
        return bluetoothPermissions;
    }

    public final Set getCameraPermissions() {
        return cameraPermissions;
    }

    public final Set getLocationPermissions() {
        return locationPermissions;
    }
}
