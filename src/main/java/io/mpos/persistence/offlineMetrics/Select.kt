/*
 * Holds one stored metrics row, its id and JSON text, printed as indented multi-line text.
 */
package io.mpos.persistence.offlineMetrics

public data class Select(
        public val id: Long,
        public val metricsJson: String) {

    override fun toString(): String = """
  |Select [
  |  id: $id
  |  metricsJson: $metricsJson
  |]
  """.trimMargin()
}
