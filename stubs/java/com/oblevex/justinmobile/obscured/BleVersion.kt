// Stand-in for the justinmobile SDK's BLE advertisement versions (part of its obscured core):
// version 1 carries only protocol and version, version 2 also the key parameters.
package com.oblevex.justinmobile.obscured

enum class BleVersion { VERSION_BLE_1, VERSION_BLE_2 }
