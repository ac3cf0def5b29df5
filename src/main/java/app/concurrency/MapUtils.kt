package app.concurrency

/**
 * Returns true when the map's keys contain `hasNext`.
 */
fun Map<*, *>.isIteratorMap(): Boolean = "hasNext" in keys
