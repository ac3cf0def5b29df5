package pairing

/** The lock certificate check that opens the Halo and Aura locks' mutual authentication. */
typealias PairingStep = cloud.DeviceCertEvent

/** The certificate check's end: the cloud verified the lock's certificate. */
typealias PairingComplete = cloud.DeviceCertEvent.Success
