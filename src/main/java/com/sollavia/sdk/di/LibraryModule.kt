/*
 * Provides the library's main objects: a Gson that writes and reads dates as UTC text, and the
 * Telmerex parser, backend, access, manager, anticlone checker and logs, utils and access
 * interactors. LogsRepository, TelmerexWrapper, PreferenceService and NetworkService arrive as
 * parameters from elsewhere in the graph. No method here has a scope, so every request constructs
 * new objects. Dependencies run from the parser into the backend and access, then into
 * TelmerexManager, then UtilsInteractor, and last AccessInteractor.
 */
package com.sollavia.sdk.di

import android.content.Context
import com.sollavia.sdk.core.cache.PreferenceService
import com.sollavia.sdk.core.repository.LogsRepository
import com.sollavia.sdk.feature.TelmerexManager
import com.sollavia.sdk.feature.TelmerexManagerImpl
import com.sollavia.sdk.feature.access.interactor.AccessInteractor
import com.sollavia.sdk.feature.access.interactor.AccessInteractorImpl
import com.sollavia.sdk.feature.access.manager.TelmerexAccess
import com.sollavia.sdk.feature.access.manager.TelmerexAccessImpl
import com.sollavia.sdk.feature.anticlone.Anticlone
import com.sollavia.sdk.feature.anticlone.AnticloneImpl
import com.sollavia.sdk.feature.backend.manager.TelmerexBackend
import com.sollavia.sdk.feature.backend.manager.TelmerexBackendImpl
import com.sollavia.sdk.feature.backend.wallet.TelmerexWalletBackend
import com.sollavia.sdk.feature.logs.interactor.LogsInteractor
import com.sollavia.sdk.feature.logs.interactor.LogsInteractorImpl
import com.sollavia.sdk.feature.parser.TelmerexParser
import com.sollavia.sdk.feature.parser.TelmerexParserImpl
import com.sollavia.sdk.feature.parser.TelmerexResponse
import com.sollavia.sdk.feature.parser.SB3CommunicationResponseImpl
import com.sollavia.sdk.feature.register.manager.TelmerexRegister
import com.sollavia.sdk.feature.start.manager.TelmerexStart
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractor
import com.sollavia.sdk.feature.utils.interactor.UtilsInteractorImpl
import com.sollavia.sdk.feature.utils.manager.TelmerexUtils
import com.sollavia.sdk.infrastructure.network.NetworkService
import com.sollavia.sdk.wrapper.TelmerexWrapper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.JsonSyntaxException
import dagger.Module
import dagger.Provides
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The module carries its own Context instance, and DaggerInjector passes one in when it builds the
 * component.
 */
@Module
class LibraryModule(
    @JvmField val context: Context
) {

    /**
     * Each call builds a new Gson with its own SimpleDateFormat, so no two Gson instances share a
     * format object.
     */
    @Provides
    fun provideGson(): Gson {
        // The quoted 'Z' is a literal letter, not a zone offset, and names UTC. Dates are written
        // and read in UTC, and text without the trailing " Z" fails to parse.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // One object handles both directions. registerTypeAdapter matches only the exact Date
        // type, so subclasses of Date do not use it.
        val utcDates = object : JsonSerializer<Date>, JsonDeserializer<Date> {
            override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
                JsonPrimitive(synchronized(format) { format.format(src) })

            override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date =
                try {
                    // json.asString throws for a JSON object or array before parsing starts.
                    // DateFormat.parse(String) needs only a matching prefix, so text after the
                    // trailing Z is ignored.
                    synchronized(format) { format.parse(json.asString) }
                } catch (e: ParseException) {
                    // The ParseException becomes a JsonSyntaxException that carries the failing
                    // text, which is the error type Gson callers expect.
                    throw JsonSyntaxException(json.asString, e)
                }
        }
        return GsonBuilder()
            .registerTypeAdapter(Date::class.java, utcDates)
            .create()
    }


    /**
     * Backend and access both request a parser. These methods carry no scope annotation, so each
     * request gets its own TelmerexParserImpl.
     */
    @Provides
    fun providesTelmerexParser(
        logsRepository: LogsRepository,
        telmerexResponse: TelmerexResponse,
        sb3CommunicationResponseImpl: SB3CommunicationResponseImpl
    ): TelmerexParser =
        TelmerexParserImpl(logsRepository, telmerexResponse, sb3CommunicationResponseImpl)

    /**
     * The parameter order must match the backend's factory, which passes the Context third.
     */
    @Provides
    fun providesTelmerexBackend(
        logsRepository: LogsRepository,
        telmerexWrapper: TelmerexWrapper,
        context: Context,
        telmerexParser: TelmerexParser
    ): TelmerexBackend {
        return TelmerexBackendImpl(logsRepository, telmerexWrapper, context, telmerexParser)
    }

    /**
     * Unlike the backend, access also needs PreferenceService. Each call creates a new
     * TelmerexAccessImpl with its own parser.
     */
    @Provides
    internal fun providesTelmerexAccess(
        context: Context,
        logsRepository: LogsRepository,
        telmerexWrapper: TelmerexWrapper,
        preferenceService: PreferenceService,
        telmerexParser: TelmerexParser
    ): TelmerexAccess {
        return TelmerexAccessImpl(
            context,
            logsRepository,
            telmerexWrapper,
            preferenceService,
            telmerexParser
        )
    }

    /**
     * Unlike the other providers in this module, it takes NetworkService, which
     * AndroidManagerModule builds over the ConnectivityManager.
     */
    @Provides
    internal fun providesAnticlone(
        context: Context,
        networkService: NetworkService,
        preferenceService: PreferenceService,
        logsRepository: LogsRepository,
    ): Anticlone {
        return AnticloneImpl(
            context, networkService, preferenceService, logsRepository
        )
    }

    /**
     * Depends only on LogsRepository, so building it constructs nothing from the Telmerex chain.
     */
    @Provides
    fun provideLogsInteractor(
        logsRepository: LogsRepository,
    ): LogsInteractor {
        return LogsInteractorImpl(logsRepository)
    }

    /**
     * UtilsInteractor needs a full TelmerexManager, and AccessInteractor needs both of them. Building
     * either one therefore builds a TelmerexManager.
     */
    @Provides
    fun provideUtilsInteractor(
        logsRepository: LogsRepository,
        telmerexManager: TelmerexManager
    ): UtilsInteractor {
        return UtilsInteractorImpl(logsRepository, telmerexManager)
    }

    /**
     * Requests a TelmerexManager directly, and the UtilsInteractor it also requests builds another
     * one. With no scopes in the graph, these are two separate TelmerexManagerImpl objects with
     * separate sub-parts.
     */
    @Provides
    internal fun providesAccessInteractor(
        anticlone: Anticlone,
        preferenceService: PreferenceService,
        telmerexManager: TelmerexManager,
        logsRepository: LogsRepository,
        utilsInteractor: UtilsInteractor,
    ): AccessInteractor {
        return AccessInteractorImpl(
            anticlone,
            preferenceService,
            telmerexManager,
            logsRepository,
            utilsInteractor
        )
    }

    /**
     * Combines six parts into one TelmerexManagerImpl. Start, register, utils and wallet backend
     * come from bindings outside this module, while access and backend come from the providers
     * above.
     */
    @Provides
    fun providesTelmerexManager(
        telmerexStart: TelmerexStart,
        telmerexRegister: TelmerexRegister,
        telmerexAccess: TelmerexAccess,
        telmerexBackend: TelmerexBackend,
        telmerexUtils: TelmerexUtils,
        telmerexWalletBackend: TelmerexWalletBackend
    ): TelmerexManager {
        return TelmerexManagerImpl(
            telmerexStart,
            telmerexRegister,
            telmerexAccess,
            telmerexBackend,
            telmerexUtils,
            telmerexWalletBackend
        )
    }
}
