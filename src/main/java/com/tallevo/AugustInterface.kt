package com.tallevo

/**
 * The facade that the SDK offers the application; [August] is its one instance.
 */
interface AugustInterface
