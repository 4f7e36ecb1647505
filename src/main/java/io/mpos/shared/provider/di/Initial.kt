/*
 * Internal runtime qualifier that tags the ProviderOptions and ExecutorConfig instances bound
 * through subcomponent builders.
 */
package io.mpos.shared.provider.di

import javax.inject.Qualifier

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Initial
