/*
 * Handles three kinds of broadcasts. On boot completion, it restarts the beacon service for a
 * signed-in user who has location services enabled. For batched background BLE scan results, it
 * marks beacons as inside or outside their regions. For a door-open action, it finds the named
 * panel among the user's units and sends a Bluetooth door-release request. Scan results are
 * matched against the beacon-to-panel map held by BeaconScanner, and entering a region is reported
 * through onPanelEntered. The release result is handled asynchronously by ReleaseDoorCallback.
 */
package com.elnorel.elnorel.bluetooth

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.elnorel.elnorel.Logger
import com.elnorel.elnorel.api.APIDoor
import com.elnorel.elnorel.api.Door
import com.elnorel.elnorel.api.DoorReleaseRequest
import com.elnorel.elnorel.model.dto.Panel
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.api.Unit
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.utils.AppPreferences
import jsonapi.core.model.Relationship

class BeaconBroadcastReceiver : BroadcastReceiver() {

    /**
     * Matches one scan record to a beacon and updates that beacon's inside flag. On a first match,
     * the scanner is notified only if the beacon was not already inside, so repeated first-match
     * callbacks for one region call onPanelEntered once. Callback types other than first match and
     * match lost are ignored after the lookup.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun onScanResult(callbackType: Int, result: ScanResult?) {
        var beacon: Beacon? = null
        var panel: Panel? = null

        // The raw advertisement bytes are what beacons are matched against; a missing result or
        // record ends processing for this result only.
        val scanRecord = result?.scanRecord?.bytes
        if (scanRecord == null) {
            Logger.error("BeaconBR/onScanResult:", "empty scanRecord")
            return
        }

        val scanner = BeaconScanner
        // Takes the first entry whose beacon accepts the record, so if several beacons match, the
        // map's iteration order decides.
        for ((key, value) in scanner.getBeaconPanels()) {
            if (key.matches(scanRecord)) {
                beacon = key
                panel = value
                break
            }
        }
        if (panel == null) {
            Logger.error("BeaconBR/onScanResult:", "cannot find the proper panel")
            return
        }
        if (beacon == null) {
            Logger.error("BeaconBR/onScanResult:", "cannot find the proper beacon")
            return
        }
        when (callbackType) {
            ScanSettings.CALLBACK_TYPE_FIRST_MATCH -> {
                if (beacon.isInside()) {
                    Logger.info("BeaconBR/scan:", "first match region, ignore, already inside the region")
                } else {
                    Logger.debug("BeaconBR", "guid ${beacon.getInfo().guid}")
                    scanner.onPanelEntered(panel)
                    beacon.setInside(true)
                    Logger.info("BeaconBR/scan:", "first match region")
                }
            }
            // Losing the match only clears the flag; the scanner is not notified of leaving.
            ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                beacon.setInside(false)
                Logger.info("BeaconBR/scan:", "lost region")
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {

        // Boot handling always returns here, whether or not the service was started, so a boot
        // broadcast never reaches the scan or door-open branches.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            if (User.user != null && AppPreferences.getBoolean("KEY_SP_LOCATION_SERVICES", false)) {
                BeaconService.enableBluetooth()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // If the foreground start throws, a plain startService is tried instead.
                    try {
                        context?.startForegroundService(Intent(context, BeaconService::class.java))
                    } catch (e: Exception) {
                        context?.startService(Intent(context, BeaconService::class.java))
                    }
                } else {
                    context?.startService(Intent(context, BeaconService::class.java))
                }
            }
            return
        }


        // [start] Background Bluetooth Scan Callback
        val scanner = BeaconScanner
        // Scan-result extras are read only while the scanner reports a background scan as active.
        // Otherwise such intents fall through to the door-open check and are logged as a wrong
        // action.
        if (scanner.isBackgroundScanActive()) {
            // An error code ends handling here, without reading any results.
            if (intent.hasExtra(BluetoothLeScanner.EXTRA_ERROR_CODE)) {
                val error = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1)
                Logger.error("BeaconBR", "Passive background scan failed, code: $error")
                return
            } else if (intent.hasExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT) && intent.hasExtra(
                    BluetoothLeScanner.EXTRA_CALLBACK_TYPE
                )
            ) {

                // Every result in the batch gets the same callback type. The fallback of 0 equals
                // neither CALLBACK_TYPE_FIRST_MATCH nor CALLBACK_TYPE_MATCH_LOST, so such results
                // would change no beacon state.
                val callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 0)
                val scanResults =
                    intent.getParcelableArrayListExtra<ScanResult>(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)
                for (result in scanResults) {
                    onScanResult(callbackType, result)
                }
                return
            }
        }
        // [end] Background Bluetooth Scan Callback

        val intentAction = intent.action
        // The action only has to start with the expected prefix, so longer actions with that
        // prefix pass; a notification_id extra is also required.
        if (intentAction == null || !intentAction.startsWith("com.butteflymx.BEACON_OPEN_DOOR")
            || !intent.hasExtra("notification_id")
        ) {
            Logger.info("BeaconBR", "Wrong action: ${intent.action}, extras: ${intent.toUri(0)}")
            // Every extra of a rejected intent is logged as key=value for diagnosis.
            val extras = intent.extras
            if (extras != null) {
                val keys = extras.keySet().iterator()
                Logger.error("BeaconBR", "Dumping Intent start")
                var key: String?
                while (keys.hasNext()) {
                    key = keys.next()
                    Logger.error("BeaconBR", "[" + key + "=" + extras[key] + "]")
                }
                Logger.error("BeaconBR", "Dumping Intent end")
            }
            return
        }
        Logger.info("BeaconBR", "Clicked")


        if (context == null) {
            Logger.error("BeaconBR", "No context")
            return
        }

        // panel_id selects the panel to open; it is compared with the ids of panels in the user's
        // units.
        val panelId = intent.getStringExtra("panel_id")
        if (panelId == null) {
            Logger.error("BeaconBR", "no parcel")
            return
        }

        val user = User.user
        if (user == null) {
            Logger.error("BeaconBR", "user is null")
            return
        }

        var selectedUnit: Unit? = null
        var selectedPanel: Panel? = null
        // The nested search stops at the first unit holding a panel with that id. selectedPanel is
        // set in the same step, so a non-null unit implies a non-null panel.
        for (unit in user.units) {
            if (unit.panels != null) {
                for (panel in unit.panels!!) {
                    if (panelId == panel.id) {
                        selectedUnit = unit
                        selectedPanel = panel
                        break
                    }
                }
            }
            if (selectedUnit != null)
                break
        }

        if (selectedUnit == null) {
            Logger.error("BeaconBR", "selectedUnit is null")
            return
        }

        // The request names the unit and panel as relationships and sets the release method to
        // Bluetooth. The call is asynchronous, so "started" is logged before any response arrives.
        val request = DoorReleaseRequest()
        request.method = Door.ReleaseMethod.BLUETOOTH
        request.unit = Relationship(selectedUnit)
        request.panel = Relationship(selectedPanel)
        val call = RetrofitSingleton.getRetrofit(context)
            .create(APIDoor::class.java)
            .doorReleaseRequest(request)
        call.enqueue(ReleaseDoorCallback())
        Logger.info("BeaconBR/HTTP:", "started")
    }
}
