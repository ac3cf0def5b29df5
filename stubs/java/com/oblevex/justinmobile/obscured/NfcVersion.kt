// Stand-in for the justinmobile SDK's key-parameter layout versions (part of its obscured core):
// which layout InstallationParams reads (NFC 1: the bare installation id).
package com.oblevex.justinmobile.obscured

enum class NfcVersion { VERSION_NFC_1, VERSION_NFC_2, VERSION_BLE_1, VERSION_BLE_2 }
