package io.mpos.shared.transactions;

import io.mpos.transactions.ProcessingDetails;

/**
 * How the backend processed a transaction. The public interface exposes no values yet, so there is
 * nothing to take over in a merge.
 */
public class DefaultProcessingDetails implements ProcessingDetails {

    /**
     * Both fields are final, so a merge cannot change them; the no-argument form leaves both null.
     */
    private final String processingTimestamp;
    private final String processingIdentifier;

    public DefaultProcessingDetails() {
        this(null, null);
    }

    /**
     * Values are stored as given, with no parsing or check.
     */
    public DefaultProcessingDetails(String processingTimestamp, String processingIdentifier) {
        this.processingTimestamp = processingTimestamp;
        this.processingIdentifier = processingIdentifier;
    }

    /**
     * @param hasSessionIdentifier whether the merged transaction already has its session identifier
     */
    public void mergeWithProcessingDetails(ProcessingDetails processingDetails, boolean hasSessionIdentifier) {
    }
}
