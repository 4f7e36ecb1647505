/*
 * Exposes a fixed 64-character hex string as a compile-time constant.
 */
package io.mpos.shared.helper

const val RESOURCES_CHECKSUM = "ca3ce6df2c5b71faa8dc21c7cf93872b2de705bddfe8b7a6dcd152d6cd1778b8"
