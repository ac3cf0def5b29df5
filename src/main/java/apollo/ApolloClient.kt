package apollo

/** Apollo's client, under the name that the app's data sources give it. */
typealias ApolloClient = com.apollographql.apollo3.ApolloClient
