package storage

/**
 * Gives the app client id that the RESTful requests send.
 */
interface Storage {
    fun getAppClientId(): String
}
