/*
 * Builds one shared Gson instance on first use. The instance carries custom adapters for lock
 * responses, credential types, state commands and their actions, and Joda DateTime, so every
 * caller that reads gson handles these types the same way.
 */
package com.tallevo.util.gson

import com.tallevo.model.credentials.Credential
import com.tallevo.model.supporting.credentials.StateCommand
import com.tallevo.model.supporting.credentials.StateCommandAction
import com.tallevo.model.supporting.credentials.StateCommandActionJsonSerializer
import com.tallevo.model.supporting.credentials.StateCommandJsonSerializer
import com.tallevo.network.model.lock.GetLockResponseBody
import com.tallevo.network.model.lock.GetLockResponseBodyJsonDeserializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import org.joda.time.DateTime

/**
 * A singleton Gson Instance holder
 */
object GsonSingleton {
    /**
     * Reading this for the first time triggers the build below, and later reads return that same
     * instance.
     */
    val gson: Gson
        get() = mGson

    /**
     * by lazy uses the synchronized mode by default, so threads that read it at the same moment
     * still share one instance.
     */
    private val mGson: Gson by lazy {
        // registerTypeAdapter binds each adapter to that exact class only, not to its subclasses.
        GsonBuilder()
            .registerTypeAdapter(
                GetLockResponseBody::class.java,
                GetLockResponseBodyJsonDeserializer()
            )
            .registerTypeAdapter(
                Credential.Type::class.java,
                Credential.Type.CredentialTypeJsonSerializer()
            )
            .registerTypeAdapter(
                StateCommand::class.java,
                StateCommandJsonSerializer()
            )
            .registerTypeAdapter(
                StateCommandAction::class.java,
                StateCommandActionJsonSerializer()
            )
            .registerTypeAdapter(
                DateTime::class.java,
                DateTimeJsonDeserializer()
            )
            .create()
    }
}
