package com.elnorel.elnorel.feature.auth.core.data

/**
 * Exception thrown when communication with the server fails.
 *
 * @param errorTitle A brief title summarizing the communication error.
 * @param errorDescription A detailed explanation of the error, if available. Nullable.
 */
class ServerCommunicationException(errorTitle: String, errorDescription: String?) :
    ApplicationException(errorTitle, errorDescription)
