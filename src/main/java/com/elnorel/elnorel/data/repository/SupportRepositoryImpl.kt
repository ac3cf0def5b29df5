/*
 * Provides the support screen's data: FAQ questions come from a Firebase Remote Config JSON value,
 * are parsed with Moshi into DTOs and are localized per question, while user support requests are
 * stored in and read from the feedback chat cached by CacheManager. Each public call runs on the
 * IO dispatcher.
 */
package com.elnorel.elnorel.data.repository

import app.cache2.CacheManager
import com.elnorel.elnorel.legacy.feedback.FeedbackAdapter
import com.elnorel.elnorel.model.dto.SupportQuestionDto
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import app.logging2.DispatcherProvider
import account.terms.SupportRepository
import feedback.FeedbackMessage
import kotlinx.coroutines.withContext
import locale.LocaleProvider
import logging3.AppLogger
import support.SupportQuestion
import support.SupportRequest
import java.util.Date
import java.util.Locale

internal class SupportRepositoryImpl(
    private val dispatcherProvider: DispatcherProvider,
    private val firebaseRemoteConfig: FirebaseRemoteConfig,
    private val localeProvider: LocaleProvider,
    private val moshi: Moshi,
) : SupportRepository {

    override suspend fun getSupportQuestions(): Result<List<SupportQuestion>> {
        return withContext(dispatcherProvider.io) {
            try {
                // Returns whatever string is published under the FAQ key; invalid JSON makes
                // parsing throw, which the catch below turns into a failed Result instead of
                // letting it escape.
                val json = firebaseRemoteConfig.getString(FAQ_QUESTIONS)
                AppLogger.coreLogger.logDebug(TAG, "Support questions loaded: ${json.isNotEmpty()}")
                // The adapter is built for List<SupportQuestionDto> because the remote value is
                // expected to be a JSON array.
                val type = Types.newParameterizedType(List::class.java, SupportQuestionDto::class.java)
                val adapter: JsonAdapter<List<SupportQuestionDto>?> = moshi.adapter(type)
                // A JSON null literal parses to null and yields an empty list rather than a
                // failure.
                Result.success(adapter.fromJson(json)?.map { question -> question.localizeQuestion() } ?: emptyList())
            } catch (e: Throwable) {
                AppLogger.coreLogger.logError(TAG, "Can't parse support questions", e)
                Result.failure(e)
            }
        }
    }

    override suspend fun saveSupportRequest(message: String) {
        withContext(dispatcherProvider.io) {
            val newMessage = FeedbackMessage(
                message,
                Date(),
                FeedbackAdapter.Type.OUTGOING,
                FeedbackAdapter.Source.FEEDBACK
            )
            // With no cached chat yet, a new list is started; the whole list is written back so
            // earlier messages are kept.
            val currentValue = CacheManager.getFeedbackChat() ?: mutableListOf()
            currentValue.add(newMessage)
            CacheManager.setFeedbackChat(currentValue)
        }
    }

    override suspend fun getUserRequestList(): List<SupportRequest> {
        return withContext(dispatcherProvider.io) {
            CacheManager.getFeedbackChat()?.let {
                if (it.isNotEmpty()) {
                    // Only outgoing messages from the feedback source count as user requests, so
                    // incoming replies are left out.
                    it.filter { request ->
                        request.type == FeedbackAdapter.Type.OUTGOING &&
                            request.source == FeedbackAdapter.Source.FEEDBACK
                    }.map { request -> SupportRequest(message = request.content, date = request.time) }
                        // Newest requests first
                        .sortedWith { e1, e2 -> compareValues(e2.date.time, e1.date.time) }
                } else
                    emptyList()
            } ?: emptyList()
        }
    }

    /**
     * Picks title and body by locale language: a German locale with no de text falls back to en,
     * and a null locale or any other language uses en.
     */
    private fun SupportQuestionDto.localizeQuestion(): SupportQuestion {
        val language = localeProvider.locale?.language
        val title = when (language) {
            Locale.FRENCH.language -> this.title.fr ?: this.title.en
            Locale.GERMANY.language -> this.title.de ?: this.title.en
            "es" -> this.title.es ?: this.title.en
            else -> this.title.en
        }
        val body = when (language) {
            Locale.FRENCH.language -> this.body.fr ?: this.body.en
            Locale.GERMANY.language -> this.body.de ?: this.body.en
            "es" -> this.body.es ?: this.body.en
            else -> this.body.en
        }
        // A missing id or analytics value is replaced by a default instead of passing null on.
        return SupportQuestion(
            id = this.id ?: "",
            title = title,
            body = body,
            analytics = this.analytics ?: ""
        )
    }

    companion object {
        private const val TAG = "SupportRepository"
        /**
         * Remote Config key holding the FAQ JSON array.
         */
        private const val FAQ_QUESTIONS = "faq_questions"
    }
}
