package security

/** The verifier of a lock's certificate, under the name that the access code synchronizer gives it. */
typealias BleLockCertVerificator = mutualauth.DeviceCertVerificator
