/*
 * Dagger scope: a binding marked with it gets one instance for each instance of the subcomponent
 * that carries it.
 */
package io.mpos.shared.provider.di

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ProviderScope
