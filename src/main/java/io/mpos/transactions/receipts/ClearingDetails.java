package io.mpos.transactions.receipts;

import java.util.Date;

/**
 * How a transaction was cleared: institute, merchant and terminal, authorization code, the
 * clearing's own identifiers, its status text and when it completed.
 */
public interface ClearingDetails {

    String getInstitute();

    String getMerchantId();

    String getTerminalId();

    String getAuthorizationCode();

    String getTransactionIdentifier();

    String getOriginalTransactionIdentifier();

    String getStatusText();

    Date getCompleted();
}
