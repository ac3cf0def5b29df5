/*
 * Maps a user profile from JSON keys named as its properties, leaving imageInfo as raw JSON.
 */
package com.tallevo.model.data

import com.google.gson.JsonElement

data class UserData(
    val UserID: String?,
    val UserType: String?,
    val FirstName: String?,
    val LastName: String?,
    val Email: String?,
    val PhoneNo: String?,
    val imageInfo: JsonElement?,
    val rules: MutableList<String>?)
