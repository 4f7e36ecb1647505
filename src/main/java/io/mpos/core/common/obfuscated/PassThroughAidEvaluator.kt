/*
 * AidEvaluator that neither filters nor reorders, returning the given list instance itself.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

class PassThroughAidEvaluator : AidEvaluator {

    override fun evaluate(aidEntryList: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> {
        return aidEntryList
    }
}
