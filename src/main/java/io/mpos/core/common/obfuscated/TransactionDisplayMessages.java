/*
 * Builds the text lines shown for a transaction process state. getMessages pulls the type,
 * workflow, status code, verification results and payment details from the transaction, or uses
 * null for each when there is no transaction. buildMessages then chooses the arguments, and
 * withPromptArguments renders them into the state's prompt. resolvePrompt swaps in signature
 * prompts when the signature is taken on the receipt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

public class TransactionDisplayMessages {

    private LocalizationPrompt resolvePrompt(
            final TransactionProcessDetailsStateDetails transactionStateDetails,
            PaymentDetails paymentDetails
    ) {
        // The base prompt for the state comes from ProcessStateMapper. The signature checks below
        // can replace it only for APPROVED or ACCEPTED.
        LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(transactionStateDetails);
        // A PaymentDetails that is not a DefaultPaymentDetails throws ClassCastException here,
        // while null passes through.
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) paymentDetails;
        // Without payment details, or without a signature requirement, the base prompt is kept.
        if (defaultPaymentDetails == null || defaultPaymentDetails.requiresSignature() == false) {
            // no signature required
            return prompt;
        }

        PaymentDetailsSignatureWrapper detailsWrapper = new PaymentDetailsSignatureWrapper(defaultPaymentDetails);
        if (detailsWrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.ON_RECEIPT) {
            // signature is not collected on the receipt
            return prompt;
        }

        // signature on receipt: use the signature-required prompts
        switch (transactionStateDetails) {
            case APPROVED:
                return LocalizationPrompt.PROVIDER_APPROVED_SIGNATURE_REQUIRED;
            case ACCEPTED:
                return LocalizationPrompt.PROVIDER_ACCEPTED_SIGNATURE_REQUIRED;
            default:
                return prompt;
        }
    }

    private String[] buildMessages(
            final TransactionProcessDetailsStateDetails stateDetails,
            final TransactionType transactionType,
            final TransactionWorkflowType transactionWorkflow,
            final TransactionStatusDetailsCodes transactionStatusDetailsCode,
            final TransactionVerificationResults verificationResults,
            final PaymentDetails details,
            final String[] progressSequenceArguments
    ) {

        String[] messages;

        // There are three cases. A decline for failed verification returns the verification
        // fallback messages unchanged and skips prompt rendering. Any other decline uses the
        // serialized status code's prompt text as the arguments. Every other state passes
        // progressSequenceArguments through.
        if (TransactionProcessDetailsStateDetails.DECLINED == stateDetails) {
            if (TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED == transactionStatusDetailsCode) {
                VerificationMessageProvider verificationMessageProvider =
                    new VerificationMessageProvider(null, -1, null, transactionType, transactionWorkflow, transactionStatusDetailsCode);

                return verificationMessageProvider.getFallbackVerificationMessages(verificationResults);
            } else {
                messages = messagesForStatusCode(transactionStatusDetailsCode, transactionType, transactionWorkflow);
            }
        } else {
            messages = progressSequenceArguments;
        }

        return withPromptArguments(messages, stateDetails, transactionType, transactionWorkflow, details);
    }

    private String[] messagesForStatusCode(final TransactionStatusDetailsCodes transactionStatusDetailsCode, final TransactionType transactionType, final TransactionWorkflowType transactionWorkflow) {
        // The status code is serialized to a prompt name, narrowed by transaction type and
        // workflow, and resolved to lines by DetailsTextHelper.
        String promptString = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transactionStatusDetailsCode);
        LocalizationPromptParameters parameters =
            new LocalizationPromptParameters.Builder(promptString)
                .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflow)
                .build();
        return DetailsTextHelper.fromParameters(parameters);
    }

    private String[] withPromptArguments(final String[] messages, final TransactionProcessDetailsStateDetails stateDetails, final TransactionType transactionType, final TransactionWorkflowType transactionWorkflow, final PaymentDetails details) {
        final LocalizationPrompt prompt = resolvePrompt(stateDetails, details);
        // When the state has no prompt (null or NONE), the messages are discarded and a
        // two-element array of nulls is returned.
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters parameters =
                new LocalizationPromptParameters.Builder(prompt)
                    .subPromptFromTransactionTypeAndWorkflowType(transactionType, transactionWorkflow)
                    .arguments(messages)
                    .build();
            // The prompt is first resolved with the messages as its arguments, and the resulting
            // lines are then formatted.
            return DetailsTextHelper.formatLines(DetailsTextHelper.fromParameters(parameters));
        }

        return new String[2];
    }

    public String[] getMessages(
            final TransactionProcessDetailsStateDetails stateDetails,
            final DefaultTransaction transaction,
            final String... progressSequenceArguments
    ) {
        // A null transaction gives null for every value, so only the state and the progress
        // arguments drive the result. A non-null transaction must have status details, because
        // getCode is called on them directly.
        TransactionType transactionType = transaction != null ? transaction.getType() : null;
        TransactionWorkflowType transactionWorkflow = transaction != null ? transaction.getWorkflow() : null;
        TransactionStatusDetailsCodes transactionStatusDetailsCode = transaction != null ? transaction.getStatusDetails().getCode() : null;
        TransactionVerificationResults verificationResults = transaction != null ? transaction.getVerificationResults() : null;
        PaymentDetails paymentDetails = transaction != null ? transaction.getPaymentDetails() : null;

        return buildMessages(stateDetails, transactionType, transactionWorkflow, transactionStatusDetailsCode, verificationResults, paymentDetails, progressSequenceArguments);
    }

}
