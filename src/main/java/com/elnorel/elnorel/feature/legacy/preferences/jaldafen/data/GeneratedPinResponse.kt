package com.elnorel.elnorel.feature.legacy.preferences.jaldafen.data

import jk.b_2

/**
 * pin stays null unless parsing sets it.
 */
class GeneratedPinResponse(
    @field:b_2(name = "pin")
    var pin: String? = null
)
