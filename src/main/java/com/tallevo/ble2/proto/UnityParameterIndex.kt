/*
 * Maps lock parameters between their enum constant, their text name and their one-byte key.
 * Lookups run in both directions and fall back to UNDEFINED, and a helper builds enum-backed sets.
 */
package com.tallevo.ble2.proto

import java.util.Collections
import java.util.EnumSet

/**
 * Lock parameters, each with its parameter name and its key in lock communication
 */

enum class UnityParameterIndex(val parameterName : String, val lockCommKey : Byte) {
    UNDEFINED("UNITY_PARAM_UNDEFINED", 0x0),
    VOLUME("AUDIO_VOLUME", 1),
    LANGUAGE("PARAM_LANGUAGE", 5),
    SHUTDOWN_TIMER("PARAM_SHUTDOWN_TIME", 7),
    WRONG_CODE("PARAM_WRONG_CODE_LIMIT", 4),
    OPERATING_MODE("PARAM_OPERATING_MODE", 8),
    INDICATOR_LIGHT("PARAM_INSIDE_LED", 13),
    ONE_TOUCH_LOCK("ENABLE_KEY_ONE_TOUCH", 11),
    DELIVERY_MODE("UNITY_PARAM_DELIVERY_BOX", 32),
    LOW_BATTERY_UNLOCK("UNITY_PARAM_LOW_BATTERY_UNLOCK", 31),
    BLOCKING_USERCODE_IN_SECURE("UNITY_PARAM_BLOCKING_USERCODE_IN_SECURE", 30),
    OLD_KEYTAG("UNITY_PARAM_OLD_KEYTAG", 29),
    HANDING_LOCK("UNITY_PARAM_HAND_LOCK", 34);

    companion object {

        /**
         * Built once on first use; associateBy keeps the last constant for a repeated key, though
         * the keys shown are all distinct.
         */
        private val BYTE_TO_INDEX_MAP: Map<Byte, UnityParameterIndex> by lazy {
            UnityParameterIndex.values().associateBy { it.lockCommKey }
        }

        private val PARAMETER_NAME_TO_INDEX_MAP: Map<String, UnityParameterIndex> by lazy {
            UnityParameterIndex.values().associateBy { it.parameterName }
        }

        /**
         * Collects the given constants into an EnumSet, dropping duplicates; with no arguments the
         * set is empty.
         */
        fun fromArray(vararg arr: UnityParameterIndex): Set<UnityParameterIndex> {
            val output = EnumSet.noneOf(UnityParameterIndex::class.java)
            Collections.addAll(output, *arr)
            return output
        }

        /**
         * Unknown bytes fall back to UNDEFINED, e.g. 2 gives UNDEFINED, as does UNDEFINED's own
         * key 0.
         */
        fun fromIndex(idx: Byte): UnityParameterIndex {
            return BYTE_TO_INDEX_MAP[idx] ?: UNDEFINED
        }

        /**
         * Needs an exact, case-sensitive match on the name string; anything else yields UNDEFINED.
         */
        fun fromParameterName(parameterName: String): UnityParameterIndex {
            return PARAMETER_NAME_TO_INDEX_MAP[parameterName] ?: UNDEFINED
        }
    }

    override fun toString(): String {
        return "{name=$name, parameterName=$parameterName, lockCommIndex=$lockCommKey}"
    }
}
