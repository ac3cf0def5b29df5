package com.assaabloy.smartdevicekit.preset.mf.interfaces.graphql.error

/**
 * Generic cloud service error, where [message] will contain the detailed error description.
 *
 * All children of this class are pre-defined errors from different stages of
 * the access cloud flow.
 */
sealed class CloudError(message: String? = null) : Throwable(message) {
    /**
     * Error in the server while communication.
     */
    class Server(message: String? = null) : CloudError(message)

    /**
     * Cloud class for Any kind of error wrong with network.
     */
    sealed class Network(message: String?) : CloudError(message) {
        /**
         * When network is not available for some reason.
         */
        class NoInternet : Network(null)

        /**
         * Network communication timeout.
         */
        class RequestTimeout : Network(null)

        /****
         * Mobile OS is unable to resolve DNS address to a specific Network server.
         */
        class UnknownHost : Network(null)

        /**
         * Server could not be reached. This can be in case of IOException other than connection and UnknownHostException.
         */
        class ServerNotReachable : Network(null)

        /**
         * A nonspecific network error that does not fall into any other category.
         */
        class ApolloNetworkException : Network(null)

        /**
         * The rest of nonspecific cases not handler yet. [message] might contain more information.
         */
        class Other(override val message: String) : Network(message)
    }

    /**
     * Generic client error with the option to display a detail [message] using
     * [getMessage], in some cases this message contains information from the
     * response, in other it's a manually defined message.
     */
    sealed class Client(message: String?) : CloudError(message) {
        /**
         * Credentials not provided.
         */
        object Auth : Client(null)

        /**
         * When trying to sign in or sign out, but the account doesn't exit.
         */
        object NoAccountFound : Client(null)

        /**
         * When the user doesn't have any account on his device and try to
         * signout.
         */
        object AccountSignOut : Client(null)

        /**
         * Generic client error.
         */
        class Other(override val message: String) : Client(message)
    }

    /**
     * This Class will set a general error that we are not able to verify why is thrown
     */
    class Other(override val message: String) : CloudError(message)

    /**
     * Class to handle errors responses
     */
    class ResponseError(message: String?, val response: Map<String, Any?>?) : CloudError(message)
}
