package mac

/**
 * A message authentication code primitive; `crypto.cmac.AesCmac` is the AES-CMAC one. Its callers
 * call no member of it.
 */
interface MacPrimitive
