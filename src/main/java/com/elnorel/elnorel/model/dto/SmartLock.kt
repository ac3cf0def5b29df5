/*
 * Registers the JSON:API type smart_locks for a class with no members of its own.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "smart_locks")
class SmartLock : TimeRestrictionsDevice()
