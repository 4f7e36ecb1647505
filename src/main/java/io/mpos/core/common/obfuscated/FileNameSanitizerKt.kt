package io.mpos.core.common.obfuscated

/**
 * Each run of characters other than letters, digits, `-`, `.` and `_` is replaced by a single underscore `_`.
 */
fun String.sanitizeFileName() = replace(Regex("[^a-zA-Z0-9\\-._]+"), "_")
