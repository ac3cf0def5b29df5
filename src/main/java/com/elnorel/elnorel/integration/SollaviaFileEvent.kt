package com.elnorel.elnorel.integration

/**
 * File deployment and read events.
 */
enum class SollaviaFileEvent {
    /**
     * Deployment on the backend and reading on the device are reported as separate events.
     */
    BACKEND_FILE_DEPLOYED,
    DEVICE_READ_FILE,
}
