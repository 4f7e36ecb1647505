/*
 * Opens one MposDatabase per data domain, derived from the provider mode, and caches it, so modes
 * that share a domain share one SQLite file and one driver.
 */
package io.mpos.shared.provider

import io.mpos.persistence.MposDatabase
import io.mpos.platform.SqlDriverFactory
import io.mpos.provider.ProviderMode
import javax.inject.Inject

class MposDatabaseProvider @Inject constructor(private val driverFactory: SqlDriverFactory) {

    /**
     * Keyed by file name and touched only inside the lock in getDatabase.
     */
    private val databases = mutableMapOf<String, MposDatabase>()

    private fun getDataDomain(providerMode: ProviderMode): String {
        return when(providerMode) {
            ProviderMode.UNKNOWN -> "unknown"
            ProviderMode.MOCK -> "mock"
            // Fixed and non-fixed variants share a domain, for example TEST_FIXED and TEST both
            // resolve to mpos-test.db.
            ProviderMode.TEST_FIXED, ProviderMode.TEST -> "test"
            ProviderMode.LIVE_FIXED, ProviderMode.LIVE -> "live"
            ProviderMode.JUNGLE -> "jungle"
        }
    }

    fun getDatabase(providerMode: ProviderMode) : MposDatabase {
        // The lock makes check-then-create atomic, so concurrent first calls cannot open two
        // drivers on the same file.
        synchronized(this) {
            val dbKey = "mpos-${getDataDomain(providerMode)}.db"
            var database = databases[dbKey]

            if (database == null) {
                val driver = driverFactory.createSqliteDriver(MposDatabase.schema, dbKey)
                database = MposDatabase(driver)
                databases.put(dbKey, database)
            }

            return database
        }
    }
}
