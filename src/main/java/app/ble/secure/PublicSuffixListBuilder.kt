/*
 * Supplies PublicSuffixListImpl as the default rules source for PublicSuffixDatabase.
 */
package app.ble.secure

fun ByteStringCodec.Holder.buildDefault(): ByteStringCodec = PublicSuffixListImpl()
