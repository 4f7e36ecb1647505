/*
 * Adds receipt details to the backend offline transaction DTO for transactions kept on the device,
 * extending equality and hashing to cover the new field.
 */
package io.mpos.shared.offline.dto;

import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineTransactionDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptDetailsDTO;

public class LocalOfflineTransactionDTO extends BackendOfflineTransactionDTO {

    private BackendReceiptDetailsDTO receiptDetails;

    /**
     * The exact-class check means this type never equals a plain BackendOfflineTransactionDTO; the
     * superclass comparison must pass before receipt details are compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocalOfflineTransactionDTO that = (LocalOfflineTransactionDTO) o;

        return receiptDetails != null ? receiptDetails.equals(that.receiptDetails) : that.receiptDetails == null;
    }

    public BackendReceiptDetailsDTO getReceiptDetails() {
        return receiptDetails;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash so inherited fields still count, then mixes in receipt
        // details with 0 for null.
        int result = super.hashCode();
        result = 31 * result + (receiptDetails != null ? receiptDetails.hashCode() : 0);
        return result;
    }

    public void setReceiptDetails(BackendReceiptDetailsDTO receiptDetails) {
        this.receiptDetails = receiptDetails;
    }
}
