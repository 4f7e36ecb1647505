/*
 * Implements feature toggle storage as text files in a fixed subdirectory of the app's private
 * files directory. Every read, write and clear rebuilds that directory path from the context.
 */
package io.mpos.android.shared.featuretoggles.gateway.storage

import android.content.Context
import io.mpos.CoreInitProvider
import io.mpos.featuretoggles.Storage
import java.io.File
import kotlin.io.deleteRecursively
import kotlin.io.readText
import kotlin.io.writeText

class StorageAndroid : Storage {

    val context = CoreInitProvider.context

    override fun clear(): Boolean {
        return getFeatureTogglesDir().deleteRecursively()
    }

    override fun readFromFile(filename: String): String {
        val file = getFile(filename)
        return file.readText()
    }

    override fun saveToFile(filename: String, text: String) {
        // Creates the directory before writing, so a first save, or a save after clear removed the
        // directory, does not fail.
        getFeatureTogglesDir().mkdirs()
        getFile(filename).writeText(text)
    }

    private fun getFile(filename: String): File {
        return File(getFeatureTogglesDir(), filename)
    }

    private fun getFeatureTogglesDir(): File {
        return File(context.filesDir.absolutePath, FEATURE_TOGGLES_DIR)
    }

    companion object {
        private const val FEATURE_TOGGLES_DIR = "featureToggles"
    }
}
