package com.tallevo.model.supporting.position

/**
 * @param doorPosition The current door position according to DoorSense
 * @param lockPosition The current door lock position according to DoorSense
 */
class DoorSensePosition(val doorPosition: DoorPosition, val lockPosition: LockPosition) : MechanismPosition()
