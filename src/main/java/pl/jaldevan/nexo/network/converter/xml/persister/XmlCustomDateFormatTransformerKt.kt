@file:JvmName("XmlCustomDateFormatTransformerKt")

package pl.jaldevan.nexo.network.converter.xml.persister

import org.threeten.bp.format.DateTimeFormatter

/**
 * File-private and not referenced by the transformer; output formatting uses the platformtypes
 * dateFormatter.
 */
private val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")
