/*
 * Declares per-merchant storage of transaction JSON: insert, look up, page, count, update, and
 * delete by row ids or for a whole merchant.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import io.mpos.persistence.offlineTransactions.Select

interface OfflineTransactionsQueries : Transacter {
  fun insert(
    transactionId: String,
    merchantId: String,
    transactionJson: String
  )

  /**
   * The table does not make transactionId unique, so this query can return several rows.
   */
  fun selectById(transactionId: String, merchantId: String): Query<String>

  fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, transactionJson: String) -> T
  ): Query<T>

  fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select>

  fun count(merchantId: String): Query<Long>

  fun update(
    transactionJson: String,
    merchantId: String,
    transactionId: String
  )

  fun deleteAll(merchantId: String)

  fun delete(ids: Collection<Long>)
}
