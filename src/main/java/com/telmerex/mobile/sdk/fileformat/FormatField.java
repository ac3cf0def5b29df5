/*
 * Identifiers for the configuration values that a storage format resolves to codes, paths,
 * indices, lengths or offsets.
 */
package com.telmerex.mobile.sdk.fileformat;

public enum  FormatField {

    kDbConfigDataVersion,

    kPluginFilesDataVersion,

    kDbConfigIv,

    kDbConfigKey,

    kDbConfigKeyVersion ,

    kDbConfigMagicWord,

    kPluginFilesIv,

    kPluginFilesKey,

    kPluginFilesKeyVersion ,

    kPluginFilesMagicWord,

    kDbConfigTableSecret ,

    kkPluginFilesTableSecret

}
