package t3

import errorcode.ErrorCode

/**
 * The fixed details of one case of a device kit error (connectivity, data, general).
 */
interface ErrorDetails : ErrorCode
