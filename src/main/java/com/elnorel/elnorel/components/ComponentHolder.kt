/*
 * Holds one shared instance of each dependency component, with most built on first access and
 * reused afterward.
 */
package com.elnorel.elnorel.components

import com.elnorel.elnorel.api.di.ApiClientComponent
import com.elnorel.elnorel.api.di.DaggerApiClientComponent
import com.elnorel.elnorel.api.di.DaggerMoshiComponent
import com.elnorel.elnorel.api.di.DaggerUrlProviderComponent
import com.elnorel.elnorel.api.di.MoshiComponent
import com.elnorel.elnorel.api.di.UrlProviderComponent

class ComponentHolder {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads get the same instance.
     */
    val apiClient: ApiClientComponent by lazy { DaggerApiClientComponent.create() }
    val logger: IncomingCallEvent by lazy { DoorReleasesDataSource.create() }
    /**
     * Unlike its siblings this is created eagerly, when ComponentHolder is constructed, so any
     * failure in create() surfaces there.
     */
    val scope: AccountTypeProvider = AmenitiesRepository.create()
    val moshi: MoshiComponent by lazy { DaggerMoshiComponent.create() }
    val urlProvider: UrlProviderComponent by lazy { DaggerUrlProviderComponent.create() }
}
