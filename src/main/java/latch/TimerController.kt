package latch

/** A Unite lock's timer settings (a slot of the lock that no call reads yet). */
interface TimerController
