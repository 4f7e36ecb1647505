/*
 * Reads build metadata from a classpath properties file once, on first use of the object, and
 * exposes each entry as a JVM field that Java callers can read directly.
 */
package io.mpos

import java.io.InputStream
import java.util.Properties

internal object BuildInformation {

  private val properties = Properties()

  @JvmField
  val BUILD: String
  @JvmField
  val VERSION_NUMBER: String
  @JvmField
  val VERSION_CODE: Int
  @JvmField
  val VERSION_NAME: String

  init {
    val propertiesFilepath = "/BuildInformation.properties"
    val inputStream: InputStream? = this::class.java.getResourceAsStream(propertiesFilepath)

    properties.load(inputStream)

    BUILD = properties["BUILD"] as String
    VERSION_NUMBER = properties["VERSION_NUMBER"] as String
    // The value is stored as text and parsed, so "42" yields 42, while non-numeric text throws.
    VERSION_CODE = (properties["VERSION_CODE"] as String).toInt()
    VERSION_NAME = properties["VERSION_NAME"] as String
  }
}
