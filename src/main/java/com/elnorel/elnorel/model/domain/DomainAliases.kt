package com.elnorel.elnorel.model.domain

// The GraphQL repository and its service name the domain models without their Bmx prefix.
typealias Tenant = BmxTenant
typealias AccessPoint = BmxAccessPoint
typealias RemoteLock = BmxRemoteLock
typealias SmartLock = BmxSmartLock
typealias AmenitySpace = BmxAmenitySpace
