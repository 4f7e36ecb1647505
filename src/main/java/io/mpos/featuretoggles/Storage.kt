package io.mpos.featuretoggles

import java.io.FileNotFoundException
import java.io.IOException

/**
 * A rudimentary storage interface.
 */
interface Storage {

    /**
     * Reads [filename] from the storage.
     */
    @Throws(IOException::class)
    fun readFromFile(filename: String): String

    /**
     * Saves [text] under the [filename] into the storage.
     */
    @Throws(FileNotFoundException::class)
    fun saveToFile(filename: String, text: String)

    /**
     * Clears the storage.
     */
    fun clear(): Boolean
}
