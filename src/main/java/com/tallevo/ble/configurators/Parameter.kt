/*
 * Models named lock settings as typed parameters, each exposing a value, a marshalled integer and
 * a real value. The abstract base holds the name and a default realValue that subclasses may
 * replace with a derived property. Most nested classes only bind a fixed name, and optionally a
 * starting value, to an optional int, long or boolean base. The indexed classes pair a
 * UnityParameterIndex with a settings object, and GNPVolume computes every other view from its
 * volume.
 */
package com.tallevo.ble.configurators

import com.tallevo.ble2.proto.UnityParameterIndex
import com.tallevo.ble2.proto.UnitySettings.OneTouchLock as UnityOneTouchLock
import com.tallevo.ble2.proto.UnitySettings.UnityHandingLock
import com.tallevo.ble2.proto.UnitySettings.UnityVolume

abstract class Parameter<T : Any?>(val name: String, realValue: T? = null) {

    companion object Factory {
        const val PARAM_DOOR_AJAR_ALERT_SEC = "doorStateOpenTimeout"

        /**
         * Builds new instances on every call, so callers can change them without sharing state;
         * HandingLock, OneTouchLock, ClearOrientation and CalibrationBLETimeout are not in this
         * list.
         */
        fun allParameters(): Array<Parameter<*>> {
            return arrayOf(
                AutoLockTime(),
                Orientation(),
                SoundEnabled(),
                DoorSense(),
                DoorAjarAlertTime(),
                ClockwiseStallAngle(),
                CounterClockwiseStallAngle(),
                ClockwiseTargetAngle(),
                CounterClockwiseTargetAngle(),
                LatchPullTime(),
                LatchSupport(),
                UnlatchedAngle(),
                GNPVolume()
            )
        }
    }

    /**
     * by default, this is the real value of a parameter, but this gives the ability to override by a subclass
     * in order to provide a transform method for marshalling/unmarshalling an inputted value
     */
    open var realValue = realValue

    /**
     * can be used to hold a specific value that is not directly tied to the stored real value
     */
    abstract var marshalledValue: Int?

    abstract var value: Any?

    override fun toString(): String = "{${parameterDebugString()}}"

    class AutoLockTime : OptionalIntParameter("RELOCK_SEC")

    class HandingLock(override var parameterValue: UnityHandingLock = UnityHandingLock()) :
        AbsUnityParameter<UnityHandingLock>(UnityParameterIndex.HANDING_LOCK, parameterValue) {
        override val parameterIndex: UnityParameterIndex
            get() = UnityParameterIndex.HANDING_LOCK
    }

    /**
     * settingValue is read only to build the default parameterValue, so it has no effect when
     * parameterValue is passed explicitly.
     */
    class OneTouchLock(
        private val settingValue: Boolean,
        override var parameterValue: UnityOneTouchLock = UnityOneTouchLock(settingValue)
    ) : AbsUnityParameter<UnityOneTouchLock>(UnityParameterIndex.ONE_TOUCH_LOCK, parameterValue) {
        override val parameterIndex: UnityParameterIndex
            get() = UnityParameterIndex.ONE_TOUCH_LOCK
    }

    class Orientation : OptionalIntParameter("ORIENTATION")

    /**
     * Shares the name of Orientation but starts with a value of 0 instead of none.
     */
    class ClearOrientation : OptionalIntParameter("ORIENTATION", 0)

    class SoundEnabled(enabled: Boolean? = null) :
        OptionalBooleanParameter("AUDIO_ENABLED", enabled)

    class DoorSense(enabled: Boolean? = null) :
        OptionalBooleanParameter("MagCal", enabled)

    class DoorAjarAlertTime(timeInSeconds: Int? = null) :
        OptionalIntParameter(PARAM_DOOR_AJAR_ALERT_SEC, timeInSeconds)

    /**
     * Takes seconds and stores milliseconds: 30 becomes 30000, and the safe call keeps null as
     * null.
     */
    class CalibrationBLETimeout(timeInSeconds: Long? = null) :
            OptionalLongParameter("BLE_INACTIVITY_TIMEOUT", timeInSeconds?.times(1000))

    class ClockwiseStallAngle : OptionalIntParameter("STALL_POSITION_CW")

    class CounterClockwiseStallAngle : OptionalIntParameter("STALL_POSITION_CCW")

    class ClockwiseTargetAngle : OptionalIntParameter("TARGET_POSITION_CW")

    class CounterClockwiseTargetAngle : OptionalIntParameter("TARGET_POSITION_CCW")

    class LatchPullTime(pullTimeSeconds: Int? = null) :
            OptionalIntParameter("LATCH_PULL_TIME", pullTimeSeconds)

    class LatchSupport (isLatchSupported: Boolean? = null) :
            OptionalBooleanParameter("LATCH_SUPPORTED", isLatchSupported)

    class UnlatchedAngle (unlatchedAngle: Int? = null) :
            OptionalIntParameter("UNLATCHED_ANGLE", unlatchedAngle)

    /**
     * mParameterValue, defaulting to SILENT, is the only stored state; parameterValue, realValue
     * and marshalledValue all read from it.
     */
    class GNPVolume(
        private var mParameterValue: UnityVolume = UnityVolume.SILENT
    ) : AbsUnityParameter<UnityVolume>(UnityParameterIndex.VOLUME, mParameterValue),
        UnityParameter<UnityVolume> {

        override var parameterValue: UnityVolume
            get() = mParameterValue
            set(value) {
                mParameterValue = value
            }

        override val parameterIndex: UnityParameterIndex
            get() = UnityParameterIndex.VOLUME

        // Derived from the current volume, so direct writes are rejected; change the volume
        // through parameterValue or value instead.
        override var realValue: Short?
            get() = parameterValue.getLockCommValue()
            set(value) {
                throw UnsupportedOperationException("Cannot set the real value directly. You must set the 'parameterValue' instead.")
            }

        // Gives the same lock communication value as realValue, widened from Short to Int.
        override var marshalledValue: Int?
            get() = mParameterValue.getLockCommValue().toInt()
            set(value) {
                throw UnsupportedOperationException("Cannot directly set the marshalledValue. Please use 'parameterValue'")
            }

        // Reads defer to the base class; a write takes a UnityVolume as is or converts a Short
        // through UnityVolume.from, and silently ignores any other type, including null.
        override var value: Any?
            get() = super.value
            set(value) {
                when (value) {
                    is UnityVolume -> {
                        parameterValue = value
                    }
                    is Short -> {
                        with(UnityVolume.from(value)) {
                            parameterValue = this
                        }
                    }
                    else -> {}
                }
            }

        // Adds the index and volume after the base debug fields, all inside one pair of braces.
        override fun toString(): String = "{${parameterDebugString()}, ${unityParameterDebugString()}}"
    }

}
