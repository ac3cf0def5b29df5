package com.tallevo.network

/**
 * An [IllegalArgumentException] for errors reported by the server.
 */
open class ServerException : IllegalArgumentException {
    /**
     * Constructs the `ServerException`.
     */
    constructor() : super()

    /**
     * Constructs the `ServerException`.
     */
    constructor(message: String?) : super(message)

    /**
     * Constructs the `ServerException`.
     */
    constructor(code: Int, message: String) : super(message)
}
