/*
 * Names the two size choices for this button kind: REGULAR and SMALL.
 */
package com.elnorel.elnorel.component.button

enum class SecondaryIconButtonSize {
    REGULAR,
    SMALL
}
