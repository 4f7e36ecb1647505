package io.mpos.shared.provider.di.module

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Event dispatcher executor qualifier annotation.
 * Declared for identification of [ExecutorService] for EventDispatcher.
 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
internal annotation class EventDispatcherExecutor
