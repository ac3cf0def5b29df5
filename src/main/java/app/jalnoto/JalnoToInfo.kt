package app.jalnoto

import model.SystemInfo

/**
 * The system information of a Unite lock: what it reads besides the common system info is its
 * firmware bundle version, as "MM.mm.SS.HH" hex.
 */
interface JalnoToInfo : SystemInfo {
    val firmwareBundleVersion: String
}
