/*
 * Abstracts creating a SQLDelight driver for a given schema and database file name.
 */
package io.mpos.platform

import com.squareup.sqldelight.db.SqlDriver

public interface SqlDriverFactory {
    public fun createSqliteDriver(schema: SqlDriver.Schema, dbFileName: String): SqlDriver
}
