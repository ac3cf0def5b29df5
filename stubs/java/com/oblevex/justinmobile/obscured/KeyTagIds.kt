// Stand-in for the justinmobile SDK's names of the key tags that the BLE key process sends (part
// of its obscured core): the identity and access data (the key's code1 tag)
// and the AES key (code2, the 16-byte tag that `KeyTagSet.isValid` requires).
package com.oblevex.justinmobile.obscured

object KeyTagIds {
    fun iddAndAt(): ByteArray = OpcodeTable.code1

    fun encryptionKey(): ByteArray = OpcodeTable.code2
}
