/*
 * Selects which end of a hex string gains padding or loses bytes on resizing.
 */
package io.mpos.shared.hexstring

enum class PaddingStyle {
  Front,
  Back
}
