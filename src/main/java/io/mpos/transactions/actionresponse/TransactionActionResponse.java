package io.mpos.transactions.actionresponse;

/**
 * The answer to an action a transaction asked for; each kind of action has a subclass.
 */
public abstract class TransactionActionResponse {
}
