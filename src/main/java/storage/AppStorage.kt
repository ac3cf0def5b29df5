package storage

/**
 * Gives the app client id that the GraphQL requests send.
 */
interface AppStorage {
    fun appClientId(): String
}
