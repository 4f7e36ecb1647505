/*
 * The pattern that write uses; 'xxx' prints a zero offset as +00:00.
 */
@file:JvmName("LocalDateTimeConverterKt")

package pl.jaldevan.nexo.platformtypes

import org.threeten.bp.format.DateTimeFormatter

internal val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")
