/*
 * Builds verification text by sorting the CVV, postal code and street address results into
 * not-passed and not-checked prompt lists, then passing both lists to
 * LocalizationContext.buildCombinedMessage.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionVerificationResults;

import java.util.LinkedList;
import java.util.List;

class VerificationResultMessages {
    private final LocalizationContext context;

    public VerificationResultMessages(LocalizationContext context) {
        this.context = context;
    }

    /**
     * Checks the fields in a fixed order (CVV, postal code, address number), so the prompt list
     * always follows that order. Fields with any other result value are left out.
     */
    private List<LocalizationPrompt> collectPromptsWithResult(
            TransactionVerificationResults transactionVerificationResults,
            TransactionVerificationResult transactionVerificationResult) {

        List<LocalizationPrompt> result = new LinkedList<>();

        if (transactionVerificationResults.getCvvResult() == transactionVerificationResult) {
            result.add(LocalizationPrompt.VERIFICATION_RESULT_CVV);
        }
        if (transactionVerificationResults.getAvsZipCodeResult() == transactionVerificationResult) {
            result.add(LocalizationPrompt.VERIFICATION_RESULT_POSTAL_CODE);
        }
        if (transactionVerificationResults.getAvsStreetResult() == transactionVerificationResult) {
            result.add(LocalizationPrompt.VERIFICATION_RESULT_ADDRESS_NUMBER);
        }

        return result;
    }

    /**
     * Example: with CVV NOT_PASSED, zip NOT_CHECKED and street NOT_PASSED, the not-passed list is
     * [CVV, ADDRESS_NUMBER] and the not-checked list is [POSTAL_CODE]. Since both lists are
     * non-empty, the two phrases are merged into one message. If no field matches either value,
     * the status text receives an empty string.
     */
    public String[] getVerificationMessages(TransactionVerificationResults transactionVerificationResults) {

        List<LocalizationPrompt> notPassedPrompts = collectPromptsWithResult(
                transactionVerificationResults,
                TransactionVerificationResult.NOT_PASSED);
        List<LocalizationPrompt> notCheckedPrompts = collectPromptsWithResult(
                transactionVerificationResults,
                TransactionVerificationResult.NOT_CHECKED);

        return context.buildCombinedMessage(
                notPassedPrompts,
                notCheckedPrompts,
                LocalizationPrompt.VERIFICATION_RESULT_NOT_PASSED,
                LocalizationPrompt.VERIFICATION_RESULT_NOT_CHECKED
        );
    }

}
