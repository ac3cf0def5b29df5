/*
 * Keeps a paged list of messages for the selected tenant and gives the UI the list, delete results
 * and error messages as LiveData. loadMessages fetches the first page, replaces the list and
 * stores the cursor. loadNextPage then appends further pages while that cursor is non-null, and
 * hasNextPage reports whether more remain. All work runs on the io dispatcher and reaches
 * observers through postValue.
 */
package com.elnorel.elnorel.legacy.recent.messages.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Message
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.api.toMessagesList
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.Logger2

import dispatchers.CoroutineDispatchers

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import repository.MessagesRepository

class MessagesViewModel(
    private val messagesRepository: MessagesRepository,
    private val dispatcherProvider: CoroutineDispatchers,
) : ViewModel() {

    /**
     * The last list handed to messagesData; each load assigns a new list to it rather than
     * changing the posted one.
     */
    private var messages: ArrayList<Message> = arrayListOf()
    private val messagesData = MutableLiveData<ArrayList<Message>>()
    private val loadingState = MutableLiveData<Pair<Boolean, Int>>() // deleting message
    /**
     * Carries string resource ids for the UI to show.
     */
    private val errorState = MutableLiveData<Event<Int>>()
    private var loadJob: Job? = null

    /**
     * Null before the first load and after the last page, so hasNextPage is false and loadNextPage
     * sends no request.
     */
    private var nextPageCursor: String? = null

    private fun showError(e: Throwable) {
        Logger2.logError(e, "MessagesViewModel", "Can't load messages")
        // A BmxError supplies its own message resource; any other throwable maps to
        // check_internet.
        if (e is BmxError) errorState.postValue(Event(e.messageRes))
        else errorState.postValue(Event(R.string.check_internet))
    }

    fun deleteMessage(message: Message?, position: Int) {
        viewModelScope.launch(dispatcherProvider.io()) {
            // A null message launches a coroutine that posts nothing.
            message?.let {
                try {
                    // Pairs the repository's result with the row, so true to 3 tells the UI that
                    // row 3 was deleted.
                    loadingState.postValue(messagesRepository.deleteMessage(it.id) to position)
                } catch (e: Exception) {
                    Logger2.logException(e)
                    loadingState.postValue(false to position)
                }
            }
        }
    }


    fun getLoadingState(): LiveData<Pair<Boolean, Int>> = loadingState
    fun getErrorState(): LiveData<Event<Int>> = errorState
    fun getMessagesData(): LiveData<ArrayList<Message>> = messagesData

    fun loadMessages(bmxTenants: List<BmxTenant>) {
        // Stops a running next-page job so it can't append to the list this load replaces.
        loadJob?.cancel()
        viewModelScope.launch(dispatcherProvider.io()) {
            try {
                // Sends the tenant id that ends in the selected tenant's id (as "prod-tenant-7" for
                // 7), or an empty id if none matches.
                messagesRepository.getMessages(
                    bmxTenantIds = listOf(
                        bmxTenants.map(BmxTenant::id)
                            .firstOrNull { it.substringAfterLast('-') == User.selectedTenant?.id.toString() } ?: ""
                    ),
                    nextPageCursor = null
                ).collect {
                    val page = it.data?.toMessagesList()
                    // A response without data empties the list.
                    messages = ArrayList(page?.results ?: emptyList())
                    nextPageCursor = page?.nextPageCursor
                    messagesData.postValue(messages)
                }
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }

    fun loadNextPage(bmxTenants: List<BmxTenant>) {
        // Further calls, such as repeated scroll events, return while a page is loading, so the
        // same page is not appended twice.
        if (loadJob?.isActive == true) return
        loadJob = viewModelScope.launch(dispatcherProvider.io()) {
            // With no cursor the job ends without a request.
            nextPageCursor?.let {
                try {
                    messagesRepository.getMessages(
                        bmxTenantIds = listOf(
                            bmxTenants.map(BmxTenant::id)
                                .firstOrNull { it.substringAfterLast('-') == User.selectedTenant?.id.toString() } ?: ""
                        ),
                        nextPageCursor = nextPageCursor
                    ).collect {
                        val page = it.data?.toMessagesList()
                        // Appends to a copy of the posted list, so observers receive a new,
                        // longer object.
                        messages = ArrayList(messages).apply {
                            addAll(page?.results ?: emptyList())
                        }
                        // The last page gives a null cursor, which ends paging.
                        nextPageCursor = page?.nextPageCursor
                        messagesData.postValue(messages)
                    }
                } catch (e: Throwable) {
                    // A reload cancels this job; that is no error to show.
                    if (e !is CancellationException) showError(e)

                }
            }

        }
    }

    fun hasNextPage() = nextPageCursor != null


    class ViewModelFactory(
        private val messagesRepository: MessagesRepository,
        private val dispatcherProvider: CoroutineDispatchers
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked, so callers must request MessagesViewModel.
            return MessagesViewModel(messagesRepository, dispatcherProvider) as T
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a page load still running when the view model is cleared.
        loadJob?.cancel()
        loadJob = null
    }

}
