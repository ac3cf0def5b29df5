/*
 * Enum with exactly two constants, LEFT and RIGHT.
 */
package com.oblevex.justinmobile.obscured

enum class Side {
    LEFT,
    RIGHT
}
