package model

/**
 * A lock's system information (SKU, firmware and hardware revisions, dates), as its decoder reads
 * it from the lock's system-info frame.
 */
interface SystemInfo
