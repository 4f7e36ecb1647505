/*
 * Queues metrics JSON per merchant in the OfflineMetrics table and reads it back in pages through
 * SQLDelight. select and count build queries tied to the select and count lists. insert and delete
 * run their statement and then notify both lists, so live page and count queries re-run. Rows are
 * read together with their id and removed by that id.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.MposDatabase
import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.persistence.offlineMetrics.Select

/**
 * Queued metrics rows per merchant, read in pages in insertion order.
 */
internal class OfflineMetricsQueriesImpl(
  private val database: MposDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineMetricsQueries {
  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The mapper gets each row's id and metrics JSON; !! throws if either column is null.
   */
  override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, metricsJson: String) -> T
  ): Query<T> = SelectQuery(merchantId, limit, offset) { cursor ->
    mapper(cursor.getLong(0)!!, cursor.getString(1)!!)
  }

  /**
   * Wraps each row in a Select holding its id and JSON.
   */
  override fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select> = select(merchantId, limit, offset) { id, metricsJson -> Select(id, metricsJson) }

  override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun insert(merchantId: String, metricsJson: String) {
    driver.execute(null, """
        |INSERT INTO OfflineMetrics(merchantId, metricsJson)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, merchantId)
      bindString(2, metricsJson)
    }
    notifyQueries(INSERT, { select + count })
  }

  override fun delete(ids: Collection<Long>) {
    // One placeholder per id: for ids [5, 9] the statement reads WHERE id IN (?, ?), binding 5 to
    // parameter 1 and 9 to parameter 2. The parameter count given to execute must equal ids.size.
    // No merchant filter applies here, only the ids.
    val idsIndexes = createArguments(count = ids.size)
    driver.execute(null, """
        |DELETE FROM OfflineMetrics
        |WHERE id IN $idsIndexes
        """.trimMargin(), ids.size) {
      ids.forEachIndexed { index, id -> bindLong(index + 1, id) }
    }
    notifyQueries(DELETE, { select + count })
  }

  private inner class SelectQuery<out T : Any>(
    private val merchantId: String,
    private val limit: Long,
    private val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    /**
     * ORDER BY id fixes the page order: limit 50 with offset 100 returns the merchant's rows 101
     * to 150 by id. Offsets count only rows still present, so deleting earlier rows moves later
     * ones to lower offsets.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT id, metricsJson FROM OfflineMetrics
        |WHERE merchantId = ?
        |ORDER BY id
        |LIMIT ? OFFSET ?
        """.trimMargin(), 3) {
      bindString(1, merchantId)
      bindLong(2, limit)
      bindLong(3, offset)
    }

    override fun toString(): String = "OfflineMetrics.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    private val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT COUNT(*) FROM OfflineMetrics
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineMetrics.sq:count"
  }

  /**
   * notifyQueries identifiers, one per write statement.
   */
  private companion object {
    const val INSERT = 11
    const val DELETE = 12
  }
}
