/*
 * Public runtime qualifier that keeps the merchant identifier String apart from other String
 * bindings.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MerchantId
