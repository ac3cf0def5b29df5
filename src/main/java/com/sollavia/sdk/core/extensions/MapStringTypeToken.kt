package com.sollavia.sdk.core.extensions

import com.google.gson.reflect.TypeToken

/**
 * TypeToken for gson.
 */
class MapStringTypeToken : TypeToken<Map<String, String?>>()
