package com.velneria.timapi.backends;

import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.constants.TransactionType;

/**
 * The data of a transaction request: its type and the request with amount and merchant options.
 */
public class TransactionSpec {

    /**
     * Pairs the type with the request, which holds no type of its own; the request is stored as
     * given, not copied.
     */
    private final TransactionType type;
    private final TransactionRequest request;

    public TransactionSpec(TransactionType type, TransactionRequest request) {
        this.type = type;
        this.request = request;
    }

    public TransactionType getType() {
        return type;
    }

    public TransactionRequest getRequest() {
        return request;
    }
}
