/*
 * Names the analytics backends; All follows every constant, Default holds only Firebase.
 */
package com.elnorel.elnorel.model.domain.analytics

enum class AnalyticsPlatform {
    Firebase, FullStory;

    companion object {
        val All: Set<AnalyticsPlatform> = AnalyticsPlatform.entries.toSet()
        val Default: Set<AnalyticsPlatform> = setOf(Firebase)
    }
}
