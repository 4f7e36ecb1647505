package io.mpos.transactions.actionsupport;

/**
 * The data that comes with an action a transaction asks for; each kind of action has its own type.
 */
public interface TransactionActionSupport {
}
