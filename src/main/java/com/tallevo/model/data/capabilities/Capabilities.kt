/*
 * Sealed base class with no members; only classes in this package and module can extend it.
 */
package com.tallevo.model.data.capabilities

sealed class Capabilities {

}
