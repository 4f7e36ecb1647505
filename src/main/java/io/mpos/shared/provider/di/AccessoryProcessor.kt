/*
 * Qualifier annotation, kept at runtime and internal to the module, that tags one binding apart
 * from others of the same type.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class AccessoryProcessor
