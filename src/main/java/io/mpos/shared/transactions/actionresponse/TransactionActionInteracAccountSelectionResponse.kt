/*
 * Wraps the chosen InteracAccountType as a TransactionActionResponse, so an account selection
 * travels as a transaction action response.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.paymentdetails.InteracAccountType
import io.mpos.transactions.actionresponse.TransactionActionResponse

data class TransactionActionInteracAccountSelectionResponse(val selectedInteracAccountType: InteracAccountType) : TransactionActionResponse()
