/*
 * Reads the latest state at once, without collecting the flow.
 */
@file:JvmName("FeatureKt")

package io.mpos.feature

val <S, A> Feature<S, A>.currentState: S
    get() = states.value
