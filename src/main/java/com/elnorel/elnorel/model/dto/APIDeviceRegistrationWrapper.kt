/*
 * Nests one registration body under a device property, defaulting to a fresh body.
 */
package com.elnorel.elnorel.model.dto

class APIDeviceRegistrationWrapper( val device: APIDeviceRegistrationBody = APIDeviceRegistrationBody() )
