package io.mpos.shared.helper

/**
 * Compared as an exact string, so any change to its case or length breaks the match.
 */
const val RESOURCES_CHECKSUM = "4db83acdfff34052ddc736d785426ce42616f19b59a388d4386aa12f68cdbeca"
