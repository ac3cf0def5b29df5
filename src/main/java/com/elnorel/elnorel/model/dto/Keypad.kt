/*
 * Declares keypads as a TimeRestrictionsDevice, mapped to JSON:API type keypads.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "keypads")
class Keypad : TimeRestrictionsDevice()
