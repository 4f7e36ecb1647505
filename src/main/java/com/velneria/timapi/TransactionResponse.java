/*
 * Fixed result of a finished transaction. It groups the transaction type and amount with the
 * TransactionInformation, the card data and the print data. Each of the five values is set once in
 * the constructor and only read afterwards.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.TransactionType;

/**
 * Result of a transaction.
 */
public class TransactionResponse {

    private final TransactionType transactionType;
    private final Amount amount;
    private final TransactionInformation transactionInformation;
    private final CardData cardData;
    private final PrintData printData;

    /**
     * Stores the five references as given, without checks, so a null argument comes back as null
     * from its getter.
     */
    public TransactionResponse(TransactionType transactionType, Amount amount,
            TransactionInformation transactionInformation, CardData cardData, PrintData printData) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.transactionInformation = transactionInformation;
        this.cardData = cardData;
        this.printData = printData;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public Amount getAmount() {
        return amount;
    }

    public TransactionInformation getTransactionInformation() {
        return transactionInformation;
    }

    public CardData getCardData() {
        return cardData;
    }

    public PrintData getPrintData() {
        return printData;
    }
}
