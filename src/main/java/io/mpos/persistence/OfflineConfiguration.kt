/*
 * Holds one row of a merchant's stored configuration text and prints it as a multi-line block.
 */
package io.mpos.persistence

data class OfflineConfiguration(
  val merchantId: String,
  val configuration: String
) {
  override fun toString(): String = """
  |OfflineConfiguration [
  |  merchantId: $merchantId
  |  configuration: $configuration
  |]
  """.trimMargin()
}
