/*
 * Walks a byte buffer of type-length-value records and collects device-certificate and
 * signer-certificate payloads as Base64 text in two builders. getCertificate returns only the
 * device builder. parseCertificates appends and never clears, so a second call adds to what the
 * first gathered.
 */
package certificate

import codec.toBase64
import codec.toHexCsv
import codec.toUnsignedInt
import logging.Logger2
import provider.CertificateProvider

class DeviceCertParser : CertificateProvider {
  val deviceCert = StringBuilder()
  val signerCert = StringBuilder()

  override fun getCertificate(): String = deviceCert.toString()

  fun parseCertificates(byteArray: ByteArray) {
    Logger2.forest.verbose("Parsing device certificate bytes size: ${byteArray.size}: ${byteArray.toHexCsv()}")
    var i = 0
    // Records are [type, length, payload...]; the end markers are followed by one skipped byte
    while (i < byteArray.size) {
      // The marker checks come first, so a byte equal to either end value is never read as a
      // record type.
      if (byteArray[i] == ByteConstants.deviceCertEnd()) {
        Logger2.forest.verbose("AddLock - device cert received, deviceCert: ${deviceCert}")
        i += 2
        continue
      }
      if (byteArray[i] == ByteConstants.signerCertEnd()) {
        Logger2.forest.verbose("AddLock - signer cert received, signerCert: ${signerCert}")
        i += 2
        continue
      }
      // A type byte with no length after it, or a payload running past the end, stops parsing and
      // drops the remaining bytes.
      if (i + 1 >= byteArray.size) break
      // The length is read unsigned, so 0x80 gives 128, not -128.
      val length = toUnsignedInt(byteArray[i + 1])
      if (i + 2 + length > byteArray.size) break
      val subBytes = byteArray.sliceArray(i + 2..<i + 2 + length)
      Logger2.forest.verbose("AddLock - length: $length, index: ${i + 2}, subBytes: ${subBytes.toHexCsv()}")
      // Records of any other type are stepped over by their length without being kept.
      when {
        byteArray[i] == 0.toByte() -> Logger2.forest
          .verbose("AddLock - append device cert..").let { deviceCert.append(subBytes.toBase64()) }

        byteArray[i] == ByteConstants.signerCertType() -> Logger2.forest
          .verbose("AddLock - append signer cert..").let { signerCert.append(subBytes.toBase64()) }
      }
      i += 2 + length
    }
  }
}
