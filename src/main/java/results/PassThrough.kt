package results

/** A step's result as it came: the forwarders hand its failure on unchanged. */
fun <T> passThrough(result: Result<T>): Result<T> = result
