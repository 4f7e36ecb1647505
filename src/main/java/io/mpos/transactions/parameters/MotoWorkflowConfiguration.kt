/*
 * Holds the three requirement flags of the MOTO workflow. Because the constructor is private,
 * instances come only from Builder. Builder starts every flag at false, each setter returns the
 * same builder for chaining, and build copies the current flags. As a data class, equality covers
 * the three flags.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

data class MotoWorkflowConfiguration private constructor(
    val isCvvRequired: Boolean,
    val isAddressRequired: Boolean,
    val isReviewRequired: Boolean
) : WorkflowConfiguration(TransactionWorkflowType.MOTO) {

    class Builder {
        private var isCvvRequired = false
        private var isAddressRequired = false
        private var isReviewRequired = false

        fun cvvRequired(value: Boolean): Builder {
            isCvvRequired = value
            return this
        }

        fun addressRequired(value: Boolean): Builder {
            isAddressRequired = value
            return this
        }

        fun reviewRequired(value: Boolean): Builder {
            isReviewRequired = value
            return this
        }

        fun build() = MotoWorkflowConfiguration(
            isCvvRequired,
            isAddressRequired,
            isReviewRequired
        )
    }
}
