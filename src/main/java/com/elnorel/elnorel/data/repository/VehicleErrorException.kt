/*
 * Carries a VehicleError in an unchecked exception whose message is the constant's name.
 */
package com.elnorel.elnorel.data.repository

class VehicleErrorException(val error: VehicleError) : RuntimeException(error.name)
