package com.elnorel.elnorel.ui.auth.core.data

/**
 * Indicates an error occurred during communication with the server.
 */
class ServerCommunicationException(
    errorTitle: String,
    description: String?
) : ApplicationException(
    errorTitle,
    description
)
