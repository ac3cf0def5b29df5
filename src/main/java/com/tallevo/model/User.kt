/*
 * Models an account holder, built either from a typed UserData record or from a raw Gson
 * JsonObject. Both factories copy name, type, contact details and an optional picture URL, and the
 * JSON path also reads identifiers and rule IDs. The type string becomes one of three fixed
 * UserType roles, each with a permission list. Callers then use the filled fields to pick an
 * identifier, build display or request JSON, or test lock ownership.
 */
package com.tallevo.model

import com.tallevo.model.credentials.Credential
import com.tallevo.model.data.UserData
import com.tallevo.model.supporting.credentials.schedule.Rule
import com.tallevo.util.notNull
import com.google.gson.JsonObject

private const val IDENTIFIERS = "identifiers"
private const val IDENTIFIER_PHONE = "phone"
private const val IDENTIFIER_EMAIL = "email"
private const val USER_TYPE = "UserType"
private const val FIRST_NAME = "FirstName"
private const val LAST_NAME = "LastName"
private const val IMAGE_INFO = "imageInfo"
private const val ORIGINAL = "original"
private const val URL = "url"
private const val EMAIL = "Email"
private const val PHONE = "PhoneNo"
private const val RULES = "rules"

class User {
    var id: String? = null
    var userType: UserType? = null
    var firstName: String? = null
    var lastName: String? = null
    var userPicture: java.net.URL? = null
    var email: String? = null
    var phone: String? = null
    /**
     * Filled only by fromJson, which sets an empty list when the rules key is absent; fromData
     * leaves it null.
     */
    var ruleIDs: List<String>? = null
    var rules: List<Rule>? = null
    var entryCode: Credential? = null

    fun getBestIdentifier(): String? = getBestIdentifier(true)

    /**
     * Order of preference is id, then phone, then email; only the phone and email cases get a type
     * prefix. With id null and phone "555", the public overload returns "phone:555".
     */
    private fun getBestIdentifier(prefix: Boolean): String? {
        return when {
            id != null -> id
            phone != null -> if (prefix) "phone:$phone" else phone
            email != null -> if (prefix) "email:$email" else email
            else -> null
        }
    }

    /**
     * value is the string stored in data; name is the display label. Owner's list adds
     * ManageOwners and FactoryResetDevices to Resident's list, and Guest has none.
     */
    sealed class UserType constructor(
        val value: String,
        val name: String,
        val permissions: Array<Permissions>
    ) {

        object Owner : UserType(
            "superuser",
            "Owner",
            arrayOf(
                Permissions.ManageOwners,
                Permissions.ManageResidents,
                Permissions.ManageGuests,
                Permissions.ViewOwnerActivity,
                Permissions.ViewResidentActivity,
                Permissions.LorraDorCodes,
                Permissions.DrainLogs,
                Permissions.FactoryResetDevices,
                Permissions.AddDevices,
                Permissions.OTAFirmwareUpdate
            )
        )

        object Resident : UserType(
            "manager",
            "Resident",
            arrayOf(
                Permissions.ManageResidents,
                Permissions.ManageGuests,
                Permissions.ViewOwnerActivity,
                Permissions.ViewResidentActivity,
                Permissions.LorraDorCodes,
                Permissions.DrainLogs,
                Permissions.AddDevices,
                Permissions.OTAFirmwareUpdate
            )
        )

        object Guest : UserType(
            "user",
            "Guest",
            arrayOf()
        )

        companion object {
            /**
             * Matching is exact and case-sensitive, and accepts either the stored value or the
             * lowercase label. "manager" and "resident" both give Resident, but "Owner", null or
             * any unknown string falls back to Guest.
             */
            fun valueOf(type: String?): UserType {
                return when (type) {
                    Owner.value, "owner" -> Owner
                    Resident.value, "resident" -> Resident
                    else -> Guest
                }
            }
        }

    }

    sealed class Permissions {
        object ManageOwners : Permissions()
        object ManageResidents : Permissions()
        object ManageGuests : Permissions()
        object ViewOwnerActivity : Permissions()
        object ViewResidentActivity : Permissions()

        object LorraDorCodes : Permissions()
        object DrainLogs : Permissions()
        object FactoryResetDevices : Permissions()
        object AddDevices : Permissions()
        object OTAFirmwareUpdate : Permissions()
    }

    fun fullName(): String {
        // A missing part is printed as "null", so firstName "Ann" with no lastName gives "Ann
        // null".
        return "$firstName $lastName"
    }

    /**
     * Sends only name and phone; id, email and type are left out.
     */
    fun getUnverifiedUserJson(): JsonObject {
        return JsonObject().apply {
            addProperty("firstName", firstName)
            addProperty("lastName", lastName)
            addProperty("phone", phone)
        }
    }

    override fun toString(): String {
        return "User[${fullName()}::$id]"
    }

    companion object Factory {
        fun fromData(userData: UserData): User {
            val newUser = User()
            newUser.id = userData.UserID
            newUser.firstName = userData.FirstName
            newUser.lastName = userData.LastName
            val imageInfo = userData.imageInfo
            // The URL sits at imageInfo.original.url. A missing key or malformed URL throws inside
            // the try, is printed, and leaves userPicture null instead of failing the whole user.
            if (imageInfo != null && imageInfo.isJsonObject) {
                val bigJson = imageInfo.asJsonObject
                try {
                    newUser.userPicture = java.net.URL(
                        imageInfo.asJsonObject[ORIGINAL].asJsonObject[URL].asString
                    )
                } catch (e: Exception) {
                    println(e.message)
                }
            }
            // Set after the picture step, which cannot abort the build because its errors are
            // caught.
            newUser.userType = UserType.valueOf(userData.UserType)
            newUser.email = userData.Email
            newUser.phone = userData.PhoneNo
            return newUser
        }

        /**
         * Each key of the outer object is a user ID and its value is that user's object. A
         * non-object value throws from asJsonObject and stops the whole list.
         */
        fun usersFromJson(usersJson: JsonObject): List<User> {
            val users = mutableListOf<User>()
            usersJson.keySet().forEach { key ->
                val userId = key
                val userJson = usersJson[key].asJsonObject
                val newUser = fromJson(userJson)
                // Needed because fromJson never sets id.
                newUser.id = userId
                users.add(newUser)
            }
            return users
        }

        fun fromJson(userJson: JsonObject): User {
            val newUser = User()
            val userType = UserType.valueOf(userJson[USER_TYPE]?.asString)
            newUser.userType = userType
            newUser.firstName = userJson[FIRST_NAME]?.asString
            newUser.lastName = userJson[LAST_NAME]?.asString
            if (userJson notNull IMAGE_INFO) {
                try {
                    newUser.userPicture = java.net.URL(
                            userJson[IMAGE_INFO].asJsonObject[ORIGINAL].asJsonObject[URL].asString
                    )
                } catch (e: Exception) {
                    println(e.message)
                }
            }

            val email = userJson[EMAIL]?.asString
            newUser.email = email

            val phone = userJson[PHONE]?.asString
            newUser.phone = phone
            if (userJson notNull IDENTIFIERS) {
                // Each identifier has the form "type:value"
                userJson[IDENTIFIERS].asJsonArray.forEach { ident ->
                    val identParts = ident.asString.split(":")
                    when (identParts.first()) {
                        IDENTIFIER_PHONE -> newUser.phone = identParts.last()
                        IDENTIFIER_EMAIL -> newUser.email = identParts.last()
                    }
                }
            }
            val ruleIds = mutableListOf<String>()
            // An absent rules key leaves the list empty, so ruleIDs is never null after this
            // factory.
            userJson[RULES]?.asJsonArray?.forEach { ruleIds.add(it.asString) }
            newUser.ruleIDs = ruleIds

            return newUser
        }
    }

    /**
     * Ownership means some user on the lock has this user's id; a lock with a null users list
     * returns false.
     */
    fun ownsLock(lock: Lock): Boolean {
        return lock.users?.any { lockUser ->
            lockUser.id == this.id
        } ?: false
    }

}
