/*
 * Wraps an Apollo request of any operation type so it can be passed as a request command.
 */
package app.request

import com.apollographql.apollo3.api.ApolloRequest

class ApolloRequestHolder(val request: ApolloRequest<*>): RequestCommand
