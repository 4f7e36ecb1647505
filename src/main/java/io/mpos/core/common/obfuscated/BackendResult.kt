/*
 * Models the outcome states of a backend operation as a sealed hierarchy of singleton objects,
 * plus one Failed case that carries an MposError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class BackendResult {


    /**
     * Singleton states print by their simple class name, for example Pending; Failed overrides
     * this to show its error type.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }


    object Finished : BackendResult()

    object Aborted : BackendResult()
    object Pending : BackendResult()

    object Loading : BackendResult()

    object Completed : BackendResult()

    object Cancelled : BackendResult()

    class Failed(private val mposError: MposError) : BackendResult() {
        override fun toString(): String {
            return "Failed(${mposError.errorType})"
        }

        fun getMposError(): MposError = this.mposError

        /**
         * Two Failed values are equal exactly when their MposErrors are equal, which keeps this
         * consistent with hashCode below.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failed) return false

            if (mposError != other.mposError) return false

            return true
        }

        override fun hashCode(): Int {
            return mposError.hashCode()
        }
    }

    object Initial2 : BackendResult()


    object Idle : BackendResult()
}
