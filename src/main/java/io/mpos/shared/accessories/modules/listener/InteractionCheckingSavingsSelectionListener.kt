/*
 * Callback pair reporting either a selected InteracAccountType through success or an MposError
 * through failure.
 */
package io.mpos.shared.accessories.modules.listener

import io.mpos.errors.MposError
import io.mpos.paymentdetails.InteracAccountType

interface InteractionCheckingSavingsSelectionListener {
        fun success(selected: InteracAccountType)
        fun failure(error: MposError)
}
