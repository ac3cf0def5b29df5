/*
 * Loads the current tenant's messages from MessageFetcher flows one page at a time, deletes single
 * messages, and publishes the results through three LiveData streams. loadMessages replaces the
 * list with the first page and cancels any page job still running. loadNextPage then appends later
 * pages using the stored cursor. The list and cursor are shared between coroutines and updated
 * under a lock on the ViewModel, and each update posts a new ArrayList rather than changing the
 * one already posted.
 */
package com.elnorel.elnorel.feature.legacy.recent.messages.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.apollographql.apollo3.api.ApolloResponse
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.domain.BmxMessage
import com.elnorel.elnorel.model.dto.toBmxMessagesList

import app.graphql.operations3.TenantMessagesQuery
import app.logging2.DispatcherProvider
import logging3.AppLogger
import app.messages.MessageFetcher
import app.support.SingleUseValue
import app.support.TenantHolder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * ViewModel responsible for loading, paging and deleting messages
 *
 * @param messagesRepository repository to use for message calls
 * @param dispatcherProvider provider for dispatchers
 */
class MessagesViewModel(
    private val messagesRepository: MessageFetcher,
    private val dispatcherProvider: DispatcherProvider
) : ViewModel() {

    private val messagesLiveData: MutableLiveData<ArrayList<BmxMessage>> =
        MutableLiveData<ArrayList<BmxMessage>>()
    private val deleteResultLiveData: MutableLiveData<Pair<Boolean, Int>> =
        MutableLiveData<Pair<Boolean, Int>>()
    private val errorLiveData: MutableLiveData<SingleUseValue<Int>> =
        MutableLiveData<SingleUseValue<Int>>()
    /**
     * Only ever replaced with a new ArrayList, so a list already handed to observers is not
     * changed afterwards.
     */
    private var messageList: ArrayList<BmxMessage> = ArrayList<BmxMessage>()

    /**
     * Null both before the first response and after the last page, so hasNextPage is false until
     * loadMessages delivers a cursor.
     */
    private var nextPageCursor: String? = null
    /**
     * Only loadNextPage sets this; the job started by loadMessages is not tracked and cannot be
     * cancelled here.
     */
    private var nextPageJob: Job? = null

    /**
     * Read once at construction; if no tenant is current, fetches are sent with an empty id.
     */
    private var tenantId: String = ""

    init {
        TenantHolder.getCurrentTenant()?.let {
            tenantId = it.id
        }
    }

    /**
     * BmxError supplies its own message resource id; any other throwable is shown as the
     * check_internet string.
     */
    private fun handleError(exception: Throwable) {
        AppLogger.getCoreLogger().logErrorMessage(
            exception.toString(),
            "MessagesViewModel",
            "Can't load messages",
        )

        if (exception is BmxError) errorLiveData.postValue(
            SingleUseValue(exception.messageResId)
        ) else {
            errorLiveData.postValue(
                SingleUseValue(
                    R.string.check_internet
                )
            )
        }
    }

    fun hasNextPage(): Boolean = nextPageCursor != null

    /**
     * A null message returns without posting anything. The position is echoed back so the observer
     * can match the result to a row, and a thrown exception is reported as false.
     */
    fun deleteMessage(message: BmxMessage?, position: Int) {
        viewModelScope.launch(dispatcherProvider.dispatcher) {
            message ?: return@launch
            try {
                val messageDeleted = messagesRepository.deleteMessage(message.id)
                deleteResultLiveData.postValue(Pair(messageDeleted, position))
            } catch (e: Exception) {
                AppLogger.getCoreLogger().logError("MessagesViewModel", e)
                deleteResultLiveData.postValue(Pair(false, position))
            }
        }
    }

    val deleteResult: LiveData<Pair<Boolean, Int>> get() = deleteResultLiveData

    val errors: LiveData<SingleUseValue<Int>> get() = errorLiveData

    val messages: LiveData<ArrayList<BmxMessage>> get() = messagesLiveData

    /**
     * A null cursor requests the first page. Every response the flow emits replaces the whole
     * list, so a second emission overwrites the first rather than adding to it.
     */
    fun loadMessages() {
        nextPageJob?.cancel()
        viewModelScope.launch(dispatcherProvider.dispatcher) {
            try {
                messagesRepository.fetchMessages(listOf(tenantId), null)
                    .collect { response: ApolloResponse<TenantMessagesQuery.MessagesData> ->
                        val messageData = response.data?.toBmxMessagesList()
                        synchronized(this@MessagesViewModel) {
                            // Missing data or results gives an empty list instead of keeping the
                            // stale one.
                            if (messageData != null && messageData.results != null) {
                                messageList = ArrayList(messageData.results)
                            } else {
                                messageList = ArrayList<BmxMessage>()
                            }
                            // If data is null, the cursor becomes null and paging stops.
                            nextPageCursor = messageData?.nextPageCursor
                            messagesLiveData.postValue(messageList)
                        }
                    }
            } catch (throwable: Throwable) {
                handleError(throwable)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        nextPageJob?.cancel()
        nextPageJob = null
    }

    fun loadNextPage() {
        // Ignores repeated calls, such as several scroll triggers, while a page is still loading.
        if (nextPageJob?.isActive == true) return
        nextPageJob = viewModelScope.launch(dispatcherProvider.dispatcher) {
            // With no cursor, the job finishes at once without posting.
            nextPageCursor?.let { cursor ->
                try {
                    messagesRepository.fetchMessages(listOf(tenantId), cursor)
                        .collect { response: ApolloResponse<TenantMessagesQuery.MessagesData> ->
                            val messageData = response.data?.toBmxMessagesList()
                            synchronized(this@MessagesViewModel) {
                                // A refresh cancels this job, so a page arriving after it is dropped.
                                if (!isActive) return@synchronized
                                messageData?.results?.let {
                                    // Later pages are appended to a copy of the list built by
                                    // loadMessages().
                                    messageList = ArrayList(messageList).apply { addAll(it) }
                                }
                                // Taken from the response even when results were null, so a page
                                // without data also ends paging.
                                nextPageCursor = messageData?.nextPageCursor
                                messagesLiveData.postValue(messageList)
                            }
                        }
                } catch (throwable: Throwable) {
                    // A refresh cancels this job; that is no error to show.
                    if (throwable !is CancellationException) handleError(throwable)
                }
            }
        }
    }
}
