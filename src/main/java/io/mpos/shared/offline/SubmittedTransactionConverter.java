/*
 * Converts the backend's response to an offline batch submission into SubmittedTransaction
 * objects. The public entry point walks the response's transaction list in order. For each item it
 * builds status details through the shared DTOConversionHelper and nests its refund details, whose
 * refund transactions are converted the same way. Only the identifier, status details and refund
 * details of each DTO are carried over.
 */
package io.mpos.shared.offline;

import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendSubmittedTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.RefundDetailsStatusSerializer;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundDetails;
import io.mpos.shared.transactions.offline.DefaultSubmittedRefundTransaction;
import io.mpos.shared.transactions.offline.DefaultSubmittedTransaction;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.offline.SubmittedRefundDetails;
import io.mpos.transactions.offline.SubmittedRefundTransaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

public class SubmittedTransactionConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public SubmittedTransactionConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * Missing refund details stay null on the resulting transaction. When they are present, the
     * status string is deserialized and the refund list is converted, so details are never built
     * with a null list.
     */
    private SubmittedRefundDetails createSubmittedRefundDetailsFromDTO(BackendRefundDetailsDTO refundDetailsDTO) {
        if (refundDetailsDTO == null) {
            return null;
        }

        RefundDetailsStatus status = RefundDetailsStatusSerializer.getInstance().deserialize(refundDetailsDTO.getStatus());
        List<SubmittedRefundTransaction> submittedRefundTransactions = createSubmittedRefundTransactionsFromDTO(refundDetailsDTO.getRefundTransactions());
        return new DefaultSubmittedRefundDetails(status, submittedRefundTransactions);
    }

    /**
     * Each refund DTO must be non-null because its getters are called directly. Its status details
     * come from the same helper used for the parent transaction.
     */
    private SubmittedRefundTransaction createSubmittedRefundTransactionFromDTO(BackendRefundTransactionDTO backendRefundTransaction) {
        DefaultTransactionStatusDetails statusDetails = dtoConversionHelper.createTransactionStatusDetailsFromDTO(backendRefundTransaction.getStatusDetails());
        return new DefaultSubmittedRefundTransaction(backendRefundTransaction.getIdentifier(), statusDetails);
    }

    private List<SubmittedRefundTransaction> createSubmittedRefundTransactionsFromDTO(List<BackendRefundTransactionDTO> backendRefundTransactionDTOs) {
        // Null and empty input both yield a fresh empty list, so code reading the refund details
        // can iterate without a null check.
        if (backendRefundTransactionDTOs == null || backendRefundTransactionDTOs.isEmpty()) {
            return new ArrayList<>();
        }

        List<SubmittedRefundTransaction> refundTransactions = new ArrayList<>();
        for (BackendRefundTransactionDTO dto : backendRefundTransactionDTOs) {
            refundTransactions.add(createSubmittedRefundTransactionFromDTO(dto));
        }
        return refundTransactions;
    }

    /**
     * Identifier and status details map directly, and the refund details may be null when the DTO
     * has none.
     */
    private SubmittedTransaction createSubmittedTransactionFromDTO(BackendSubmittedTransactionDTO backendSubmittedTransaction) {
        DefaultTransactionStatusDetails statusDetails = dtoConversionHelper.createTransactionStatusDetailsFromDTO(backendSubmittedTransaction.getStatusDetails());
        SubmittedRefundDetails refundDetails = createSubmittedRefundDetailsFromDTO(backendSubmittedTransaction.getRefundDetails());
        return new DefaultSubmittedTransaction(backendSubmittedTransaction.getIdentifier(), statusDetails, refundDetails);
    }

    public List<SubmittedTransaction> createSubmittedTransactionsFromDTO(BackendBatchSubmissionResponseDTO batchSubmissionResponseDTO) {
        List<SubmittedTransaction> submittedTransactions = new ArrayList<>();


        // The response, its data section and its transaction list must all be non-null because
        // they are dereferenced without checks. The output list keeps the backend's order, with
        // one entry per DTO.
        for (BackendSubmittedTransactionDTO backendSubmittedTransaction : batchSubmissionResponseDTO.getData().getTransactions()) {
            submittedTransactions.add(createSubmittedTransactionFromDTO(backendSubmittedTransaction));
        }

        return submittedTransactions;
    }
}
