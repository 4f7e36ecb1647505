/*
 * Turns each run of characters other than ASCII letters, digits, '-', '.' and '_' into one '_', so
 * "ab//cd" becomes "ab_cd".
 */
package io.mpos.featuretoggles.gateway.storage

fun String.sanitize(): String = replace(Regex("[^a-zA-Z0-9\\-._]+"), "_")
