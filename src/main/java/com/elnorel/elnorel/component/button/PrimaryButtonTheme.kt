/*
 * Names the two theme choices for this button kind: DEFAULT and DANGER.
 */
package com.elnorel.elnorel.component.button

enum class PrimaryButtonTheme {
    DEFAULT,
    DANGER
}
