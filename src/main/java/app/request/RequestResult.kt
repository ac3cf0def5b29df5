package app.request

/** A finished request's result, with the id of the request that it answers, when it has one. */
interface RequestResult {
    val id: String?
}
