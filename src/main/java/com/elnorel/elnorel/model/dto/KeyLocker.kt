/*
 * Declares key lockers as a Device subtype, mapped to JSON:API type key_lockers.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "key_lockers")
class KeyLocker : Device()
