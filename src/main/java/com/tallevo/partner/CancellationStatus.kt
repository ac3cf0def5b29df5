package com.tallevo.partner

enum class CancellationStatus {
    OK,
    INCONCLUSIVE;

    companion object {

        /**
         * Will provide the CancellationStatus based on isInCriticalSection flag provided.
         *
         * @param isInCriticalSection argument used to check if we are in critical section part of the code.
         *
         * true - currently is in a critical section part of the code (operation can not be cancelled)
         * false - can be safely cancelled since some of the operation might not have been yet processed or was already processed
         */
        fun fromCriticalSectionFlag(isInCriticalSection: Boolean): CancellationStatus {
            // A cancel inside a critical section cannot take effect, so the result is INCONCLUSIVE
            // rather than OK.
            return if (isInCriticalSection) INCONCLUSIVE else OK
        }
    }
}
