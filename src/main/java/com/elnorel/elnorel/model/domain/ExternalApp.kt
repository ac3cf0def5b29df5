/*
 * Enumerates three external app identifiers with no attached data.
 */
package com.elnorel.elnorel.model.domain

enum class ExternalApp {
    GALAXY_WEARABLE,
    IFTTT,
    WEAR_OS;
}
