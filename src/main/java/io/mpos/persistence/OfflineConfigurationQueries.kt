/*
 * Declares get, set and delete for a merchant's configuration text, which the table keys by
 * merchantId.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OfflineConfigurationQueries : Transacter {
  fun getConfiguration(merchantId: String): Query<String>

  fun setConfiguration(merchantId: String, configuration: String)

  fun deleteConfiguration(merchantId: String)
}
