/*
 * Declares the database entry point, which groups three query sets. The companion gets the schema
 * and new instances through extensions defined next to the private implementation.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.mpospersistence.newInstance
import io.mpos.persistence.mpospersistence.schema

interface MposDatabase : Transacter {
  val offlineConfigurationQueries: OfflineConfigurationQueries

  val offlineMetricsQueries: OfflineMetricsQueries

  val offlineTransactionsQueries: OfflineTransactionsQueries

  companion object {
    val schema: SqlDriver.Schema
      get() = MposDatabase::class.schema

    /**
     * MposDatabase(driver) builds a new implementation bound to the given driver on each call.
     */
    operator fun invoke(driver: SqlDriver): MposDatabase = MposDatabase::class.newInstance(driver)
  }
}
