/*
 * Holds a registration body as device, defaulting to a freshly built one.
 */
package com.elnorel.elnorel.api

class APIDeviceRegistrationWrapper(val device: APIDeviceRegistrationBody = APIDeviceRegistrationBody())
