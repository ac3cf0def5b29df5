package com.tallevo.data

import com.tallevo.model.credentials.Credential

/**
 * A lock's credentials, grouped by their state, as the credential calls return them.
 */
typealias CredentialsMap = Map<Credential.State, List<Credential>>
