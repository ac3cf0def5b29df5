package schedule2

/**
 * One chunk of an access code page as the lock takes it: the page number, the chunk's offset in
 * the page and its bytes (`app.ble.lock.BlePageWriter` cuts a page into chunks of 220 bytes).
 */
class PageChunk(val page: Int, val offset: Int, val data: ByteArray)
