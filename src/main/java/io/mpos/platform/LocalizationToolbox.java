/*
 * Formats timestamps, dates and currency amounts for display, exposes the locale, and builds an
 * information text for a transaction from its status details code, type, workflow type and
 * verification results.
 */
package io.mpos.platform;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.Locale;

public interface LocalizationToolbox {

    String formatTimeAndDate(long timestamp);

    String formatDate(long timestamp);

    String formatAmount(BigDecimal amount, Currency currency);

    String getInformation(final TransactionStatusDetailsCodes code, final TransactionType type, final TransactionWorkflowType workflowType, final TransactionVerificationResults results);

    Locale getLocale();

}
