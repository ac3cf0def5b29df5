/*
 * Carries an Apollo request of any operation type as a request command, shaped like the holder.
 */
package app.request

import com.apollographql.apollo3.api.ApolloRequest

class ApolloRequestWrapper(val request: ApolloRequest<*>) : RequestCommand
