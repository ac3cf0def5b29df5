/*
 * Lets JSON:API documents of type cloud_keyz_controllers deserialize as a Device subclass that
 * adds no fields of its own.
 */
package com.elnorel.elnorel.api.model;

import androidx.compose.runtime.internal.StabilityInferred;

import com.elnorel.elnorel.api.Device;

import moe.banana.jsonapi2.JsonApi;

@StabilityInferred(parameters = 0)
@JsonApi(type = "cloud_keyz_controllers")
public final class CloudKeyzController extends Device {
	public static final int $stable = 0;
}
