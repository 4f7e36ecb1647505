/*
 * Keeps offline transactions as JSON rows in the OfflineTransactions table. Each row is keyed by a
 * row id for paging and deletion, and by transactionId with merchantId for lookup and update. The
 * read methods build inner Query classes tied to the selectById, select and count lists. Every
 * write runs its statement through the driver and then calls notifyQueries with the lists whose
 * results it can change, so live queries re-run. insert, deleteAll and delete notify all three
 * lists, while update leaves out count.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.MposDatabase
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.persistence.offlineTransactions.Select

/**
 * Stored offline transactions per merchant, read one by id or in pages in insertion order.
 */
internal class OfflineTransactionsQueriesImpl(
  private val database: MposDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineTransactionsQueries {
  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Matches on both transactionId and merchantId, so an id stored under another merchant is not
   * found; !! throws if the JSON column is null.
   */
  override fun selectById(transactionId: String, merchantId: String): Query<String> =
      SelectByIdQuery(transactionId, merchantId) { cursor -> cursor.getString(0)!! }

  /**
   * The mapper receives each row's id and JSON; the overload below wraps them in a Select.
   */
  override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, transactionJson: String) -> T
  ): Query<T> = SelectQuery(merchantId, limit, offset) { cursor ->
    mapper(cursor.getLong(0)!!, cursor.getString(1)!!)
  }

  override fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select> = select(merchantId, limit, offset) { id, transactionJson -> Select(id, transactionJson) }

  override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun insert(
    transactionId: String,
    merchantId: String,
    transactionJson: String
  ) {
    driver.execute(null, """
        |INSERT INTO OfflineTransactions(transactionId, merchantId, transactionJson)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
      bindString(1, transactionId)
      bindString(2, merchantId)
      bindString(3, transactionJson)
    }
    notifyQueries(INSERT, { selectById + select + count })
  }

  /**
   * Arguments come in the statement's bind order, JSON first and transactionId last, unlike insert
   * and selectById, which take transactionId first. Both ids are plain strings, so the compiler
   * does not catch them swapped.
   */
  override fun update(
    transactionJson: String,
    merchantId: String,
    transactionId: String
  ) {
    driver.execute(null, """
        |UPDATE OfflineTransactions
        |SET transactionJson = ?
        |WHERE merchantId = ? AND transactionId = ?
        """.trimMargin(), 3) {
      bindString(1, transactionJson)
      bindString(2, merchantId)
      bindString(3, transactionId)
    }
    // count is not notified because an update leaves the number of rows unchanged.
    notifyQueries(UPDATE, { selectById + select })
  }

  /**
   * Removes every row of one merchant. delete, by contrast, takes row ids and does not filter by
   * merchant.
   */
  override fun deleteAll(merchantId: String) {
    driver.execute(null, """
        |DELETE FROM OfflineTransactions
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
      bindString(1, merchantId)
    }
    notifyQueries(DELETE_ALL, { selectById + select + count })
  }

  override fun delete(ids: Collection<Long>) {
    // One placeholder per id: three ids give IN (?, ?, ?), bound from parameter 1 in the
    // collection's iteration order.
    val idsIndexes = createArguments(count = ids.size)
    driver.execute(null, """
        |DELETE FROM OfflineTransactions
        |WHERE id IN $idsIndexes
        """.trimMargin(), ids.size) {
      ids.forEachIndexed { index, id -> bindLong(index + 1, id) }
    }
    notifyQueries(DELETE, { selectById + select + count })
  }

  private inner class SelectByIdQuery<out T : Any>(
    private val transactionId: String,
    private val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT transactionJson FROM OfflineTransactions
        |WHERE transactionId = ? AND merchantId = ?
        """.trimMargin(), 2) {
      bindString(1, transactionId)
      bindString(2, merchantId)
    }

    override fun toString(): String = "OfflineTransactions.sq:selectById"
  }

  private inner class SelectQuery<out T : Any>(
    private val merchantId: String,
    private val limit: Long,
    private val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    /**
     * With limit 20 and offset 40 this returns the merchant's rows 41 to 60 in id order. Rows
     * removed by delete or deleteAll shift later rows to lower offsets.
     */
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT id, transactionJson FROM OfflineTransactions
        |WHERE merchantId = ?
        |ORDER BY id
        |LIMIT ? OFFSET ?
        """.trimMargin(), 3) {
      bindString(1, merchantId)
      bindLong(2, limit)
      bindLong(3, offset)
    }

    override fun toString(): String = "OfflineTransactions.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    private val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT COUNT(*) FROM OfflineTransactions
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineTransactions.sq:count"
  }

  /**
   * Identifiers passed to notifyQueries, one per write statement.
   */
  private companion object {
    const val INSERT = 21
    const val UPDATE = 22
    const val DELETE_ALL = 23
    const val DELETE = 24
  }
}
