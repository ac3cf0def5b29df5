/*
 * Models a lock credential as a read-only contract with nested codecs for its lifecycle state and
 * its kind. State turns a StateCommand and its StateCommandAction into the state a credential
 * enters when that command is intended or committed. It can also collapse a pending state into its
 * settled one. Type maps wire strings to fixed singletons and keeps any unknown string as Other,
 * so it can be written back unchanged. The nested Gson and Retrofit adapters read and write a Type
 * as its plain string.
 */
package com.tallevo.model.credentials

import com.tallevo.Log
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.tallevo.model.supporting.credentials.schedule.AccessSchedule
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import retrofit2.Converter
import com.google.gson.annotations.SerializedName

interface Credential {
    val id: String
    val type: Type?
    val lockId: String
    val slot: Int
    val userId: String
    val firstName: String
    val lastName: String
    val state: State?
    val accessSchedule: AccessSchedule
    val createdAt: DateTime?
    val updatedAt: DateTime?
    val loadedDate: DateTime?
    val unverified: Boolean
    val hasRFID2FACode: Boolean
    /**
     * The pin is the only mutable member, so implementations let callers set it after
     * construction.
     */
    var pin: String?

    enum class State {
        // Gson writes the lowercase name and reads either the lowercase or the uppercase form.
        @SerializedName(value = "created", alternate = ["CREATED"]) CREATED,
        @SerializedName(value = "loaded", alternate = ["LOADED"]) LOADED,
        @SerializedName(value = "deleting", alternate = ["DELETING"]) DELETING,
        @SerializedName(value = "disabling", alternate = ["DISABLING"]) DISABLING,
        @SerializedName(value = "disabled", alternate = ["DISABLED"]) DISABLED,
        @SerializedName(value = "updating", alternate = ["UPDATING"]) UPDATING,
        @SerializedName(value = "enabling", alternate = ["ENABLING"]) ENABLING;

        companion object {
            /**
             * Flattens the state of a credential with a pending action to the state as if it were not there.
             * For example, an active state of UPDATING is flattened into LOADED.
             */
            fun asCompletedState(original: State) = when (original) {
                // Pending states that leave the credential usable settle to LOADED. DELETING has
                // no settled counterpart here, so it maps to itself.
                LOADED, UPDATING, CREATED, ENABLING -> LOADED
                DISABLED, DISABLING -> DISABLED
                DELETING -> DELETING
            }

            @Suppress("LongMethod", "ComplexMethod")
            fun fromStateCommand(command: StateCommand, intention: StateCommandAction) = when (intention) {
                // The result is null where a command yields no state: NO_OP for both actions, and
                // DELETE and LOAD_EXISTING on commit. For example, (DISABLE, INTENT) gives
                // DISABLING, and (DISABLE, COMMIT) then gives DISABLED.
                StateCommandAction.INTENT -> when (command) {
                    StateCommand.LOAD -> CREATED
                    StateCommand.DELETE -> DELETING
                    StateCommand.DISABLE -> DISABLING
                    StateCommand.ENABLE -> ENABLING
                    StateCommand.UPDATE -> UPDATING
                    // LOAD_EXISTING goes straight to LOADED on intent, and its commit yields null.
                    StateCommand.LOAD_EXISTING -> LOADED
                    StateCommand.NO_OP -> null
                }
                StateCommandAction.COMMIT -> when (command) {
                    StateCommand.LOAD -> LOADED
                    StateCommand.DELETE -> null
                    StateCommand.DISABLE -> DISABLED
                    StateCommand.ENABLE -> LOADED
                    StateCommand.UPDATE -> LOADED
                    StateCommand.LOAD_EXISTING -> null
                    StateCommand.NO_OP -> null
                }
            }
        }
    }

    @Suppress("JavaIoSerializableObjectMustHaveReadResolve")
    sealed class Type(val typeStr: String) {
        object Pin : Type("pin")
        object Rfid : Type("rf")
        object Fingerprint : Type("finger")
        object Face : Type("face")

        object AssociatedPin : Type("associated_pin")

        object RfidHid : Type("rfid_hid")
        /**
         * Other keeps any unrecognised string, so "x" reads as Other(x) and serializes back to
         * "x". Unlike the objects, each call creates a new instance, and equality is by reference.
         */
        class Other(typeStr: String) : Type(typeStr)

        companion object {
            /**
             * The match is exact and case-sensitive, so "PIN" becomes Other(PIN) rather than Pin.
             */
            fun fromString(credentialTypeStr: String): Type {
                val result = when (credentialTypeStr) {
                    Fingerprint.typeStr -> Fingerprint
                    Rfid.typeStr -> Rfid
                    Face.typeStr -> Face
                    Pin.typeStr -> Pin
                    AssociatedPin.typeStr -> AssociatedPin
                    RfidHid.typeStr -> RfidHid
                    else -> Other(credentialTypeStr)
                }
                Log.d(TAG, "fromString: $result")
                return result
            }

            private val TAG = Type::class.java.simpleName

            @Retention(AnnotationRetention.SOURCE)
            annotation class CredentialTypeString
        }

        override fun toString(): String {
            // Prints the runtime class name with the wire string, for example Pin(pin) or
            // Other(x).
            return "${this::class.java.simpleName}($typeStr)"
        }

        /**
         * The Gson adapter reads the element as a string through fromString and writes typeStr as
         * a JSON string, so known and unknown types round-trip.
         */
        class CredentialTypeJsonSerializer : JsonDeserializer<Type>, JsonSerializer<Type> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: java.lang.reflect.Type,
                context: JsonDeserializationContext
            ): Type {
                return fromString(json.asString)
            }

            override fun serialize(
                src: Type,
                typeOfSrc: java.lang.reflect.Type,
                context: JsonSerializationContext
            ): JsonElement {
                return JsonPrimitive(src.typeStr)
            }
        }

        /**
         * Gives Retrofit the plain typeStr wherever it needs a Type as a string.
         */
        class CredentialTypeStringConverter : Converter<Type, String> {
            override fun convert(value: Type) = value.typeStr
        }
    }
}
