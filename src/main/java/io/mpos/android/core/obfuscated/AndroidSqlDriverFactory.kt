/*
 * Creates SQLDelight drivers on Android: each call opens a new AndroidSqliteDriver for the given
 * schema and database file name, using the app Context.
 */
package io.mpos.android.core.obfuscated

import android.content.Context
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.platform.SqlDriverFactory

class AndroidSqlDriverFactory(private val context: Context) : SqlDriverFactory {
    override fun createSqliteDriver(schema: SqlDriver.Schema, dbFileName: String): SqlDriver {
        return AndroidSqliteDriver(schema, context, dbFileName)
    }
}
