package handler

/** A write session on a lock's queue, used for pairing identification. */
interface UniteBleHandler
