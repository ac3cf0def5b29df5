package com.tallevo.model

import java.io.Serializable

/**
 * A device of a house that the SDK talks to, such as a [Lock].
 */
abstract class Device : Serializable
