/*
 * Maps a selected row to its id, discarding the string argument.
 */
package io.mpos.core.common.obfuscated

internal object LongSelectMapper: Function2<Long, String, Long> {

    override fun invoke(rowId: Long, json: String): Long {
        return rowId
    }
}
