/*
 * Loads FAQ questions from the Remote Config key "faq_questions" and parses the value as a JSON
 * list with Moshi. Each entry is then mapped to a Question in the device language. All of this
 * runs on the io dispatcher. Any throwable from reading, parsing or mapping is logged and returned
 * as Result.failure, not thrown to the caller.
 */
package com.elnorel.elnorel.data.repositories.support

import com.elnorel.elnorel.domain.dto.SupportQuestionDto
import logging3.AppLogger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import dispatch.CoroutineDispatchers
import faq.Question
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import java.util.Locale

internal class SupportRepositoryImpl(
    private val dispatcherProvider: CoroutineDispatchers,
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val localeProvider: LocaleProvider,
    private val moshi: Moshi
) : SupportRepository {

    override suspend fun getSupportQuestions(): Result<List<Question>> = withContext(dispatcherProvider.io) {
        try {
            val rawQuestions = firebaseRemoteConfig.getString("faq_questions")

            AppLogger.debug("SupportRepository","Support questions raw: $rawQuestions")

            // Builds the List<SupportQuestionDto> type explicitly, because List::class alone loses
            // the element type to erasure.
            val json = Types.newParameterizedType(List::class.java, SupportQuestionDto::class.java)
            val adapter: JsonAdapter<List<SupportQuestionDto>> = moshi.adapter(json)

            // fromJson returns null for a JSON null literal, and the !! on the next line then
            // throws. The catch below turns that into a failure.
            val questionsDto = adapter.fromJson(rawQuestions)
            val questions = questionsDto!!.map(::mapQuestion)

            Result.success(questions)
        } catch (t: Throwable) {
            AppLogger.error("SupportRepository","Can't parse support questions", t)

            Result.failure(t)
        }
    }

    // Picks the localized title and body, falling back to English
    private fun mapQuestion(question: SupportQuestionDto): Question {
        // A null locale gives a null language, which matches no branch and selects English.
        val language = localeProvider.locale?.language

        return Question(
            id = question.id ?: "",
            title = language.let {
                when (it) {
                    // For a locale such as fr_CA the language is "fr", so the French title is
                    // used, or the English one when fr is null.
                    Locale.FRENCH.language -> question.title.fr ?: question.title.en
                    // Locale.GERMANY has language "de", so this matches any German locale, not
                    // just Germany.
                    Locale.GERMANY.language -> question.title.de ?: question.title.en
                    "es" -> question.title.es ?: question.title.en
                    else -> question.title.en
                }
            },
            body = language.let {
                // The body is chosen by the same rules as the title, so the two can differ only
                // when one translation is missing.
                when (it) {
                    Locale.FRENCH.language -> question.body.fr ?: question.body.en
                    Locale.GERMANY.language -> question.body.de ?: question.body.en
                    "es" -> question.body.es ?: question.body.en
                    else -> question.body.en
                }
            },
            analytics = question.analytics ?: ""
        )
    }
}
