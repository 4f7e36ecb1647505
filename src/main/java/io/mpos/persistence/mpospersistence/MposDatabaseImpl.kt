/*
 * Supplies the concrete database behind MposDatabase through the two KClass extensions its
 * companion calls. A private class hands its own instance and one shared driver to all three query
 * implementations. Its schema at version 1 creates three tables and two indexes.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase
import kotlin.reflect.KClass

val KClass<MposDatabase>.schema: SqlDriver.Schema
  get() = MposDatabaseImpl.Schema

fun KClass<MposDatabase>.newInstance(driver: SqlDriver): MposDatabase = MposDatabaseImpl(driver)

private class MposDatabaseImpl(
  driver: SqlDriver
) : TransacterImpl(driver), MposDatabase {
  // All three query sets get this database and the same driver.
  override val offlineConfigurationQueries: OfflineConfigurationQueriesImpl =
      OfflineConfigurationQueriesImpl(this, driver)

  override val offlineMetricsQueries: OfflineMetricsQueriesImpl =
      OfflineMetricsQueriesImpl(this, driver)

  override val offlineTransactionsQueries: OfflineTransactionsQueriesImpl =
      OfflineTransactionsQueriesImpl(this, driver)

  public object Schema : SqlDriver.Schema {
    public override val version: Int
      get() = 1

    // Each index is created after its table, because an index cannot exist without its table.
    public override fun create(driver: SqlDriver): Unit {
      // With AUTOINCREMENT, SQLite never reuses an id after its row is deleted, so an id passed to
      // delete cannot point to a newer row.
      driver.execute(null, """
          |CREATE TABLE OfflineMetrics (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  merchantId TEXT NOT NULL,
          |  metricsJson TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE OfflineTransactions (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  transactionId TEXT NOT NULL,
          |  merchantId TEXT NOT NULL,
          |  transactionJson TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Because merchantId is the primary key, each merchant has at most one configuration row.
      driver.execute(null, """
          |CREATE TABLE OfflineConfiguration (
          |  merchantId TEXT NOT NULL PRIMARY KEY,
          |  configuration TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE INDEX merchant_idx
          |ON OfflineMetrics (merchantId)
          """.trimMargin(), 0)
      // Because merchantId leads this composite index, it serves lookups by merchant alone and by
      // merchant plus transactionId.
      driver.execute(null, """
          |CREATE INDEX merchant_id_idx
          |ON OfflineTransactions (merchantId, transactionId)
          """.trimMargin(), 0)
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ): Unit {
    }
  }
}
