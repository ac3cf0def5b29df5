/*
 * Lets Retrofit turn Credential.Type values used as request parameters into strings. For any other
 * type it returns null, so Retrofit tries its other factories; instances come from create().
 */
package com.tallevo.model

import com.tallevo.model.credentials.Credential
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

class QueryParameterConverterFactory private constructor() : Converter.Factory() {

    /**
     * One converter instance is shared by every call to stringConverter.
     */
    private val mCredentialTypeStringConverter: Credential.Type.CredentialTypeStringConverter =
        Credential.Type.CredentialTypeStringConverter()

    override fun stringConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<*, String>? {
        // The raw class drops generic arguments, so the check below also matches subclasses of
        // Credential.Type.
        val rawType = TypeToken.get(type).rawType
        return if (!Credential.Type::class.java.isAssignableFrom(rawType)) {
            null
        } else mCredentialTypeStringConverter
    }

    companion object {
        fun create(): QueryParameterConverterFactory {
            return QueryParameterConverterFactory()
        }
    }
}
