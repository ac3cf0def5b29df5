/*
 * Formats parameter state as comma-separated key=value text for the toString overrides; name=
 * shows the runtime class's simple name, not the name property.
 */
@file:JvmName("ParameterKt")

package com.tallevo.ble.configurators

fun Parameter<*>.parameterDebugString(): String {
    return "name=${javaClass.simpleName}, value=${value}, marshalledValue=${marshalledValue}, realValue=${realValue}"
}

fun UnityParameter<*>.unityParameterDebugString(): String {
    return "parameterIndex=${parameterIndex}, parameterValue=${parameterValue}"
}
