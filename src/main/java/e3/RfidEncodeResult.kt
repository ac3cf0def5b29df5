package e3

/** A lock's decoded RFID card encoding answer, under the name that the encode collector gives it. */
typealias RfidEncodeResult = x0.RfidCardEncodingResult
