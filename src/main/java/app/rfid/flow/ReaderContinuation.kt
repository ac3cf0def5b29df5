package app.rfid.flow

import app.lock.encode.SystemInfoReader

/**
 * Suspends on [SystemInfoReader.readSystemInfo] and returns its result.
 */
private suspend fun ReaderContinuation(reader: SystemInfoReader) = reader.readSystemInfo()
