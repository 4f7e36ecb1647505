package io.mpos.shared.helper

/**
 * Compared as an exact string, so any change to its case or length breaks the match.
 */
const val RESOURCES_CHECKSUM = "e251c8fc67d1e0a54f2fa922eaf938dc1166653f05dfdd26397102264a01baf1"
