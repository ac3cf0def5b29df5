package app.rfid.cloud

/**
 * The device kit's RFID cloud module, as the interface builders hand it to
 * `app.rfid.RfidAuthenticatorProvider`; its calls are [RfidCloudApi]'s.
 */
interface RfidCloudModule
