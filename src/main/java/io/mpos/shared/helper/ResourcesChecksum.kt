package io.mpos.shared.helper

/**
 * Compared as an exact string, so any change to its case or length breaks the match.
 */
const val RESOURCES_CHECKSUM = "fdf9be58a90f7f95352d76162754aa993622faca8150c127b2163fb8ae59dee6"
