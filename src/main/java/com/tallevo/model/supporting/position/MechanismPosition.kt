/*
 * Common sealed parent for door, lock and DoorSense position values.
 */
package com.tallevo.model.supporting.position

sealed class MechanismPosition
