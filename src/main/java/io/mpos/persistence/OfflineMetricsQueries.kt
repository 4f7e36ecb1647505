/*
 * Declares paged access to per-merchant metrics JSON: insert rows, read them by limit and offset,
 * count them, and delete them by generated id.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import io.mpos.persistence.offlineMetrics.Select

interface OfflineMetricsQueries : Transacter {
  fun insert(merchantId: String, metricsJson: String)

  /**
   * This overload maps each row's id and JSON through the mapper; the next overload returns Select
   * rows.
   */
  fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, metricsJson: String) -> T
  ): Query<T>

  fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select>

  fun count(merchantId: String): Query<Long>

  fun delete(ids: Collection<Long>)
}
