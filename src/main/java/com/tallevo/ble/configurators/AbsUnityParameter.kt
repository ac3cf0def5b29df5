/*
 * Adapts a unity setting value to the Short-typed Parameter API, named from the parameter index.
 * Every read of realValue, marshalledValue or value comes from parameterValue.lockCommValue, so
 * parameterValue is the only writable source.
 */
package com.tallevo.ble.configurators

import com.tallevo.ble2.proto.UnityParameterIndex
import com.tallevo.ble2.proto.UnitySettings

abstract class AbsUnityParameter<T : UnitySettings.UnitySettingValue>(override val parameterIndex: UnityParameterIndex, override var parameterValue: T) :
    Parameter<Short>(parameterIndex.parameterName, null), UnityParameter<T> {

    override var realValue: Short?
        get() = parameterValue.lockCommValue
        set(value) {
            throw UnsupportedOperationException("You cannot directly set the real value. You must set the 'parameterValue' instead.")
        }

    /**
     * The same Short widened to Int, e.g. a lockCommValue of 5 reads as 5; the setters throw so
     * these views never drift from parameterValue.
     */
    override var marshalledValue: Int?
        get() = parameterValue.lockCommValue.toInt()
        set(value) {
            throw UnsupportedOperationException("You cannot directly set the marshalled value. You must set the 'parameterValue' instead.")
        }

    override var value: Any?
        get() = parameterValue.lockCommValue
        set(value) {
            throw UnsupportedOperationException("You cannot directly set the value. You must set the 'parameterValue' instead.")
        }
}
