/*
 * Builds tipping step parameters that offer a single fixed tip percentage, 10 by default, and
 * build() wraps it in TippingParameters.Fixed.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

class AskForFixedPercentageStepParametersBuilder {
    var fixedPercentage: BigDecimal = BigDecimal("10")
        private set

    fun build(): TippingProcessStepParameters {
        return TippingProcessStepParameters(TippingParameters.Fixed(fixedPercentage))
    }

    fun fixedPercentage(fixedPercentage: BigDecimal): AskForFixedPercentageStepParametersBuilder {
        // A value set here passes through trimTailingZeros, while the default is stored exactly as
        // written.
        this.fixedPercentage = fixedPercentage.trimTailingZeros()
        return this
    }
}
