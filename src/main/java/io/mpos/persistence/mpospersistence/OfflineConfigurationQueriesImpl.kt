/*
 * Keeps one configuration string per merchant in the OfflineConfiguration table through
 * SQLDelight's SqlDriver. getConfiguration builds a GetConfigurationQuery tied to the
 * getConfiguration list. setConfiguration and deleteConfiguration run their statement and then
 * pass that list to notifyQueries, so live queries on it re-run and their listeners see the
 * change.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.MposDatabase
import io.mpos.persistence.OfflineConfigurationQueries

/**
 * The stored offline configuration, one row per merchant.
 */
internal class OfflineConfigurationQueriesImpl(
  private val database: MposDatabase,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineConfigurationQueries {
  /**
   * Queries built by getConfiguration are tracked through this list, which both write methods hand
   * to notifyQueries.
   */
  internal val getConfiguration: MutableList<Query<*>> = copyOnWriteList()

  /**
   * With no row for the merchant the cursor is empty, so executeAsOneOrNull gives null; the !!
   * throws only if a stored configuration column is null.
   */
  override fun getConfiguration(merchantId: String): Query<String> =
      GetConfigurationQuery(merchantId) { cursor -> cursor.getString(0)!! }

  /**
   * Replaces the merchant's configuration if one is stored.
   */
  override fun setConfiguration(merchantId: String, configuration: String) {
    driver.execute(null, """
        |INSERT OR REPLACE INTO OfflineConfiguration(merchantId, configuration)
        |VALUES (?, ?)
        """.trimMargin(), 2) {
      bindString(1, merchantId)
      bindString(2, configuration)
    }
    notifyQueries(SET_CONFIGURATION, { getConfiguration })
  }

  override fun deleteConfiguration(merchantId: String) {
    driver.execute(null, """
        |DELETE FROM OfflineConfiguration
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
      bindString(1, merchantId)
    }
    notifyQueries(DELETE_CONFIGURATION, { getConfiguration })
  }

  /**
   * Inner so that execute uses the outer driver; passing getConfiguration to the Query base ties
   * its listeners to the list the writes notify.
   */
  private inner class GetConfigurationQuery<out T : Any>(
    private val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getConfiguration, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(null, """
        |SELECT configuration FROM OfflineConfiguration
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineConfiguration.sq:getConfiguration"
  }

  /**
   * Statement identifiers given to notifyQueries, each distinct from those of the other query
   * classes here.
   */
  private companion object {
    const val SET_CONFIGURATION = 1
    const val DELETE_CONFIGURATION = 2
  }
}
