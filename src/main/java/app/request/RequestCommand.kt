package app.request

/** A request to be sent, as ApolloRequestHolder and ApolloRequestWrapper carry one. */
interface RequestCommand
