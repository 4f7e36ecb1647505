/*
 * Sets the thread count of the periodic update runner's scheduled executor.
 */
@file:JvmName("PeriodicalUpdateRunnerModuleKt")

package io.mpos.shared.provider.di.module

internal const val DEFAULT_EXECUTOR_THREAD_POOL = 1
