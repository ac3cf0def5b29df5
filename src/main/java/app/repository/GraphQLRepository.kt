package app.repository

/** The GraphQL repository that GraphQLRepositoryImpl implements. */
typealias GraphQLRepository = account.terms.CallService
