/*
 * Binds JSON:API type "cloud_keyz_controllers" to a Device subclass with no added members.
 */
package com.elnorel.elnorel.model.dto

import moe.banana.jsonapi2.JsonApi

@JsonApi(type = "cloud_keyz_controllers")
class CloudKeyzController : Device()
