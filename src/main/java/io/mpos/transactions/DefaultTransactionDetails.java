/*
 * A mutable holder of a transaction's included tip, application fee, metadata and tip adjust
 * status. Setters fill it directly, and mergeWithTransactionDetails overlays another
 * TransactionDetails onto it field by field. Getters return the held objects as stored, so the
 * metadata map is the same instance that was set or merged in.
 */
package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The TransactionDetails that DefaultTransaction holds. A new instance holds no values and the
 * tip adjust status UNKNOWN.
 */
public class DefaultTransactionDetails implements TransactionDetails {

    private BigDecimal includedTipAmount;
    private BigDecimal applicationFee;
    private Map<String, String> metadata;
    /**
     * This starts at UNKNOWN rather than null, and the merge treats UNKNOWN as no value, so
     * merging two fresh instances leaves this one at UNKNOWN.
     */
    private TipAdjustStatus tipAdjustStatus = TipAdjustStatus.UNKNOWN;

    @Override
    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    @Override
    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public TipAdjustStatus getTipAdjustStatus() {
        return tipAdjustStatus;
    }

    public void setTipAdjustStatus(TipAdjustStatus tipAdjustStatus) {
        this.tipAdjustStatus = tipAdjustStatus;
    }

    /**
     * Takes over every value that the other details hold, as DefaultTransaction merges its other
     * detail objects; values the other side lacks (null, an UNKNOWN status) stay.
     */
    public void mergeWithTransactionDetails(TransactionDetails details) {
        // details must not be null, since it is dereferenced at once. Example: holding tip 2.00
        // and merging details with a null tip and fee 0.50 leaves tip 2.00 and sets fee 0.50.
        if (details.getIncludedTipAmount() != null) {
            includedTipAmount = details.getIncludedTipAmount();
        }
        if (details.getApplicationFee() != null) {
            applicationFee = details.getApplicationFee();
        }
        // The other map replaces this one whole; entries are not combined, so keys present only in
        // the old map are gone after the merge.
        if (details.getMetadata() != null) {
            metadata = details.getMetadata();
        }
        // A source that does not know the status, by reporting null or UNKNOWN, cannot overwrite a
        // known one such as ADJUSTED.
        if (details.getTipAdjustStatus() != null && details.getTipAdjustStatus() != TipAdjustStatus.UNKNOWN) {
            tipAdjustStatus = details.getTipAdjustStatus();
        }
    }

    @Override
    public String toString() {
        return "DefaultTransactionDetails{includedTipAmount=" + includedTipAmount + ", applicationFee=" + applicationFee
                + ", metadata=" + metadata + ", tipAdjustStatus=" + tipAdjustStatus + "}";
    }
}
