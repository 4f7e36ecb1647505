/*
 * Holds one stored metrics row: a generated id, the owning merchant and the metrics JSON.
 */
package io.mpos.persistence

data class OfflineMetrics(
  val id: Long,
  val merchantId: String,
  val metricsJson: String
) {
  override fun toString(): String = """
  |OfflineMetrics [
  |  id: $id
  |  merchantId: $merchantId
  |  metricsJson: $metricsJson
  |]
  """.trimMargin()
}
