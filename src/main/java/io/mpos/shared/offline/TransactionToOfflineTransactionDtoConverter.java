/*
 * Builds the data transfer objects used for offline transactions: a batch submission request
 * carrying one backend entry per transaction, and a single local DTO for keeping one transaction
 * on the device. Both public entry points pass the transaction through the same private builders
 * for card-present data, signature attachments, status code, parameters, refunds and creation
 * date, so a change to one of those builders changes both outputs. The two injected collaborators
 * are held for the converter's lifetime, and every date string goes through the one DateFormat,
 * which is not synchronized, so sharing a converter across threads needs outside coordination.
 */
package io.mpos.shared.offline;

import io.mpos.core.common.obfuscated.Base64Util;
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsSignatureWrapper;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineAttachmentsDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineSignatureDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendTransactionParametersDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionTypeSerializer;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.RefundTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionToOfflineTransactionDtoConverter {

    /**
     * Supplies the card-present DTO and, for local DTOs only, the receipt details DTO; both are
     * built outside this class.
     */
    private final DTOConversionHelper dtoConversionHelper;
    /**
     * Formats every created timestamp, for parent and refund transactions alike, so its pattern
     * and time zone decide the exact text sent.
     */
    private final DateFormat iso8601DateFormat;

    public TransactionToOfflineTransactionDtoConverter(DTOConversionHelper dtoConversionHelper, DateFormat iso8601DateFormat) {
        this.dtoConversionHelper = dtoConversionHelper;
        this.iso8601DateFormat = iso8601DateFormat;
    }

    /**
     * Always returns an attachments object, even when it carries no signature. The cast requires
     * the transaction's payment details to be a DefaultPaymentDetails, otherwise it throws
     * ClassCastException.
     */
    private BackendOfflineAttachmentsDTO createAttachmentsDTO(DefaultTransaction transaction) {
        BackendOfflineAttachmentsDTO attachmentsDTO = new BackendOfflineAttachmentsDTO();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        //add signature if necessary
        if (paymentDetails.requiresSignature()) {
            PaymentDetailsSignatureWrapper signatureWrapper = new PaymentDetailsSignatureWrapper(paymentDetails);
            // An UNKNOWN type means no signature DTO at all; for a known type with no signature
            // bytes, the DTO is still attached with null data and only its type set.
            if (signatureWrapper.getType() != PaymentDetailsSignatureWrapper.SignatureType.UNKNOWN) {
                BackendOfflineSignatureDTO signatureDTO = new BackendOfflineSignatureDTO();
                signatureDTO.setData(signatureWrapper.getSignature() != null ? Base64Util.encode(signatureWrapper.getSignature(), 2) : null);
                signatureDTO.setType(signatureWrapper.getType().name());
                attachmentsDTO.setSignature(signatureDTO);
            }
        }

        return attachmentsDTO;
    }

    /**
     * Builds one backend entry; the refund flag computed first decides how a parent status code of
     * ACCEPTED_WAITING_FOR_SUBMISSION is written.
     */
    private BackendOfflineTransactionDTO createBackendOfflineTransactionDTO(DefaultTransaction transaction) {
        BackendOfflineTransactionDTO backendOfflineTransactionDTO = new BackendOfflineTransactionDTO();
        // Only the REFUNDED refund status sets the flag; any other status leaves it false, which
        // maps that waiting code to PENDING_WAITING_FOR_EXECUTION.
        boolean isRefundedTransaction = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;

        backendOfflineTransactionDTO.setConfiguration(transaction.getConfigurationToken());
        backendOfflineTransactionDTO.setIdentifier(transaction.getIdentifier());
        backendOfflineTransactionDTO.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
        backendOfflineTransactionDTO.setAttachments(createAttachmentsDTO(transaction));
        backendOfflineTransactionDTO.setStatusDetails(createStatusDetailsDTO(transaction.getStatusDetails(), isRefundedTransaction));
        backendOfflineTransactionDTO.setParameters(createTransactionParametersDTO(transaction));
        backendOfflineTransactionDTO.setRefundTransactions(createRefundTransactionsDTO(transaction));
        backendOfflineTransactionDTO.setCreated(createISO8601FormattedDate(transaction.getCreatedTimestamp()));

        return backendOfflineTransactionDTO;
    }

    /**
     * Returns null, not an empty list, for a null or empty input, so the batch request then has no
     * transactions value. Input order is kept with one DTO per element, and each element must be a
     * DefaultTransaction or the cast throws ClassCastException.
     */
    private List<BackendOfflineTransactionDTO> createBackendOfflineTransactionsDTO(List<? extends Transaction> transactions) {
        if (transactions != null && !transactions.isEmpty()) {
            List<BackendOfflineTransactionDTO> backendOfflineTransactionDTOs = new ArrayList<>();

            for (Transaction transaction : transactions) {
                backendOfflineTransactionDTOs.add(createBackendOfflineTransactionDTO((DefaultTransaction)transaction));
            }

            return backendOfflineTransactionDTOs;
        }

        return null;
    }

    /**
     * Takes the helper's card-present DTO and then overwrites its reader configuration with the
     * transaction's configuration token, so the reader and the top-level configuration carry the
     * same token. The helper must return a DTO with a non-null reader, or the next line throws
     * NullPointerException.
     */
    private BackendExecuteTransactionCardPresentDTO createExecuteTransactionCardPresentDTO(DefaultTransaction transaction) {
        BackendExecuteTransactionCardPresentDTO cardPresentDTO = dtoConversionHelper.createExecuteTransactionCardPresentDTO(transaction);
        cardPresentDTO.getReader().setConfiguration(transaction.getConfigurationToken());
        return cardPresentDTO;
    }

    /**
     * The timestamp is milliseconds since the epoch, as java.util.Date expects; for example 0
     * formats as the epoch instant rendered in whatever zone the injected format uses.
     */
    private String createISO8601FormattedDate(long timestamp) {
        Date date = new Date(timestamp);
        return iso8601DateFormat.format(date);
    }

    /**
     * Refund entries always pass true as the refund flag, so a refund whose code is
     * ACCEPTED_WAITING_FOR_SUBMISSION is sent as APPROVED whatever the parent's refund status is.
     */
    private BackendOfflineRefundTransactionDTO createRefundTransactionDTO(RefundTransaction refundTransaction) {
        BackendOfflineRefundTransactionDTO refundTransactionDTO = new BackendOfflineRefundTransactionDTO();
        refundTransactionDTO.setCurrency(refundTransaction.getCurrency().name());
        refundTransactionDTO.setAmount(refundTransaction.getAmount());
        refundTransactionDTO.setIdentifier(refundTransaction.getIdentifier());
        refundTransactionDTO.setStatusDetails(createStatusDetailsDTO(refundTransaction.getStatusDetails(), true));
        refundTransactionDTO.setCreated(createISO8601FormattedDate(refundTransaction.getCreatedTimestamp()));

        return refundTransactionDTO;
    }

    /**
     * Same rule as the transaction list: a null or empty refund list gives null rather than an
     * empty list; otherwise one DTO per refund in list order.
     */
    private List<BackendOfflineRefundTransactionDTO> createRefundTransactionsDTO(DefaultTransaction transaction) {
        List<RefundTransaction> refundTransactions = transaction.getRefundDetails().getRefundTransactions();

        if (refundTransactions != null && !refundTransactions.isEmpty()) {
            List<BackendOfflineRefundTransactionDTO> backendOfflineRefundTransactionDTOs = new ArrayList<>();

            for (RefundTransaction refundTransaction : refundTransactions) {
                backendOfflineRefundTransactionDTOs.add(createRefundTransactionDTO(refundTransaction));
            }
            return backendOfflineRefundTransactionDTOs;
        }

        return null;
    }

    /**
     * Only the code is copied; no other part of the status details reaches the DTO.
     */
    private BackendStatusDetailsDTO createStatusDetailsDTO(TransactionStatusDetails statusDetails, boolean isRefundedTransaction) {
        BackendStatusDetailsDTO backendStatusDetailsDTO = new BackendStatusDetailsDTO();
        backendStatusDetailsDTO.setCode(createTransactionStatusDetailsCodeString(statusDetails.getCode(), isRefundedTransaction));
        return backendStatusDetailsDTO;
    }

    /**
     * Copies the three values straight across; a null details object throws NullPointerException
     * here.
     */
    private BackendTransactionDetailsDTO createTransactionDetailsDTO(TransactionDetails details) {
        BackendTransactionDetailsDTO backendTransactionDetailsDTO = new BackendTransactionDetailsDTO();
        backendTransactionDetailsDTO.setApplicationFee(details.getApplicationFee());
        backendTransactionDetailsDTO.setIncludedTipAmount(details.getIncludedTipAmount());
        backendTransactionDetailsDTO.setMetadata(details.getMetadata());
        return backendTransactionDetailsDTO;
    }

    /**
     * Currency goes out as the enum constant's name and the type as the serializer's string; a
     * null currency throws NullPointerException before any DTO is returned.
     */
    private BackendTransactionParametersDTO createTransactionParametersDTO(DefaultTransaction transaction) {
        BackendTransactionParametersDTO transactionParametersDTO = new BackendTransactionParametersDTO();
        transactionParametersDTO.setAmount(transaction.getAmount());
        transactionParametersDTO.setCurrency(transaction.getCurrency().name());
        transactionParametersDTO.setSubject(transaction.getSubject());
        transactionParametersDTO.setCustomIdentifier(transaction.getCustomIdentifier());
        transactionParametersDTO.setStatementDescriptor(transaction.getStatementDescriptor());
        transactionParametersDTO.setType(TransactionTypeSerializer.getInstance().serialize(transaction.getType()));
        transactionParametersDTO.setDetails(createTransactionDetailsDTO(transaction.getDetails()));

        return transactionParametersDTO;
    }

    /**
     * Maps ACCEPTED_WAITING_FOR_SUBMISSION to APPROVED for refunded transactions,
     * otherwise to PENDING_WAITING_FOR_EXECUTION.
     */
    private String createTransactionStatusDetailsCodeString(TransactionStatusDetailsCodes transactionStatusDetailsCode, boolean isRefundedTransaction) {
        // A switch on an enum throws NullPointerException for a null value, so the status details
        // must carry a code.
        switch (transactionStatusDetailsCode) {
            case ACCEPTED_WAITING_FOR_SUBMISSION:
                return isRefundedTransaction ? "APPROVED" : "PENDING_WAITING_FOR_EXECUTION";
            default:
                // Every other code takes the serializer's regular string, so only the
                // waiting-for-submission case differs between refunded and non-refunded
                // transactions.
                return TransactionStatusDetailsCodesSerializer.getInstance().serialize(transactionStatusDetailsCode);
        }
    }

    /**
     * Entry point for uploading a batch: the batch id becomes the request identifier and the
     * transactions are converted in order; a null or empty list leaves the transactions field
     * null.
     */
    public BackendBatchSubmissionRequestDTO createBatchSubmissionRequestDTO(String batchId, List<? extends Transaction> transactions) {
        BackendBatchSubmissionRequestDTO backendBatchSubmissionRequestDTO = new BackendBatchSubmissionRequestDTO();
        backendBatchSubmissionRequestDTO.setIdentifier(batchId);
        backendBatchSubmissionRequestDTO.setTransactions(createBackendOfflineTransactionsDTO(transactions));

        return backendBatchSubmissionRequestDTO;
    }

    /**
     * Entry point for storing one transaction locally: sets the same eight fields as the backend
     * entry in the same way, then adds receipt details through the helper.
     */
    public LocalOfflineTransactionDTO createLocalOfflineTransactionDTO(DefaultTransaction transaction) {
        boolean isRefundedTransaction = transaction.getRefundDetails().getStatus() == RefundDetailsStatus.REFUNDED;

        LocalOfflineTransactionDTO localOfflineTransactionDTO = new LocalOfflineTransactionDTO();
        localOfflineTransactionDTO.setConfiguration(transaction.getConfigurationToken());
        localOfflineTransactionDTO.setIdentifier(transaction.getIdentifier());
        localOfflineTransactionDTO.setCardPresent(createExecuteTransactionCardPresentDTO(transaction));
        localOfflineTransactionDTO.setAttachments(createAttachmentsDTO(transaction));
        localOfflineTransactionDTO.setStatusDetails(createStatusDetailsDTO(transaction.getStatusDetails(), isRefundedTransaction));
        localOfflineTransactionDTO.setParameters(createTransactionParametersDTO(transaction));
        localOfflineTransactionDTO.setRefundTransactions(createRefundTransactionsDTO(transaction));
        localOfflineTransactionDTO.setCreated(createISO8601FormattedDate(transaction.getCreatedTimestamp()));
        localOfflineTransactionDTO.setReceiptDetails(dtoConversionHelper.createBackendReceiptDetailsDTO(transaction.getReceiptDetails()));

        return localOfflineTransactionDTO;
    }
}
