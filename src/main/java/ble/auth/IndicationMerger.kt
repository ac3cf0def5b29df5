/*
 * Appends every non-null indication chunk, including the closing one, to the output, and ends
 * merging once a two-byte chunk starts with ACK.
 */
package ble.auth

import certificate.ByteConstants
import codec.toHexCsv
import no.nordicsemi.android.ble.data.DataMerger
import no.nordicsemi.android.ble.data.DataStream
import logging.Logger2

/**
 * Merges chars up to ACK character.
 */
internal class IndicationMerger : DataMerger {

  override fun merge(output: DataStream, chunk: ByteArray?, query: Int): Boolean {
    Logger2.verbose("Indication received, value: ${chunk?.toHexCsv()}")
    // A null chunk writes nothing and returns false.
    return chunk
      ?.also { output.write(it) }
      ?.run {
        size == 2 && this[0] == ByteConstants.ACK
      }
      ?: false
  }
}
