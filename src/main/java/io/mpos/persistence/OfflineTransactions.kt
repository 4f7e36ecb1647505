/*
 * Holds one stored transaction row: a generated id, a transaction id string, the owning merchant
 * and the transaction JSON.
 */
package io.mpos.persistence

data class OfflineTransactions(
  val id: Long,
  val transactionId: String,
  val merchantId: String,
  val transactionJson: String
) {
  override fun toString(): String = """
  |OfflineTransactions [
  |  id: $id
  |  transactionId: $transactionId
  |  merchantId: $merchantId
  |  transactionJson: $transactionJson
  |]
  """.trimMargin()
}
