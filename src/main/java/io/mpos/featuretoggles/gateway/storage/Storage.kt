/*
 * Lets RecordsStorage clear, read and write named text files in any backing store.
 */
package io.mpos.featuretoggles.gateway.storage

import java.io.FileNotFoundException
import java.io.IOException

interface Storage {

    fun clear(): Boolean
    @Throws(IOException::class)
    fun readFromFile(filename: String): String
    @Throws(FileNotFoundException::class)
    fun saveToFile(filename: String, text: String)
}
