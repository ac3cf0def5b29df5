package verification

import security.BleLockCertVerificator

/** The lock certificate check of the mutual authentication, as the access code synchronizer hands it out. */
class CertVerificator(val verificator: BleLockCertVerificator)
