/*
 * Holds one stored transaction row, its id and JSON text, printed as indented multi-line text.
 */
package io.mpos.persistence.offlineTransactions

public data class Select(
  public val id: Long,
  public val transactionJson: String
) {
  override fun toString(): String =
    """
    |Select [
    |  id: $id
    |  transactionJson: $transactionJson
    |]
    """.trimMargin()
}
