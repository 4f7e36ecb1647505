package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AbstractAccessoryWorkflow;
import io.mpos.transactions.Transaction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Book-keeping of the provider: which accessories are connected, which workflows run on which
 * accessory, which transactions run (and on which accessory, if any), and whether a metrics
 * submission is running. All methods are synchronized on this handler.
 */
public class ResourceHandler {

    private final Set<Accessory> connectedAccessories = new HashSet<>();
    /**
     * An accessory has an entry only while at least one workflow is attached; detachWorkflow drops
     * sets that become empty.
     */
    private final Map<Accessory, Set<AbstractAccessoryWorkflow>> workflows = new HashMap<>();
    /**
     * Running transactions; the value is the accessory the transaction runs on, or null.
     */
    private final Map<Transaction, Accessory> transactions = new HashMap<>();
    private boolean metricsSubmissionOngoing;

    public synchronized void addConnectedAccessory(Accessory accessory) {
        connectedAccessories.add(accessory);
    }

    public synchronized void removeConnectedAccessory(Accessory accessory) {
        connectedAccessories.remove(accessory);
    }

    public synchronized boolean isConnected(Accessory accessory) {
        return connectedAccessories.contains(accessory);
    }

    public synchronized void attachWorkflow(AbstractAccessoryWorkflow workflow, Accessory accessory) {
        Set<AbstractAccessoryWorkflow> attached = workflows.get(accessory);
        if (attached == null) {
            // Insertion order is kept, so getAttachedWorkflows lists workflows in attach order.
            // Attaching the same workflow twice leaves one entry.
            attached = new LinkedHashSet<>();
            workflows.put(accessory, attached);
        }
        attached.add(workflow);
    }

    public synchronized void detachWorkflow(AbstractAccessoryWorkflow workflow, Accessory accessory) {
        Set<AbstractAccessoryWorkflow> attached = workflows.get(accessory);
        if (attached != null) {
            attached.remove(workflow);
            if (attached.isEmpty()) {
                workflows.remove(accessory);
            }
        }
    }

    public synchronized boolean isAccessoryInWorkflow(Accessory accessory) {
        Set<AbstractAccessoryWorkflow> attached = workflows.get(accessory);
        return attached != null && !attached.isEmpty();
    }

    /**
     * A copy, so callers may iterate while workflows detach themselves.
     */
    public synchronized Set<AbstractAccessoryWorkflow> getAttachedWorkflows(Accessory accessory) {
        Set<AbstractAccessoryWorkflow> attached = workflows.get(accessory);
        return attached == null ? new LinkedHashSet<AbstractAccessoryWorkflow>() : new LinkedHashSet<>(attached);
    }

    /**
     * The transaction counts as ongoing but holds no accessory. Attaching it again overwrites the
     * earlier accessory.
     */
    public synchronized void attachTransaction(Transaction transaction) {
        transactions.put(transaction, null);
    }

    public synchronized void attachTransaction(Transaction transaction, Accessory accessory) {
        transactions.put(transaction, accessory);
    }

    public synchronized void detachTransaction(Transaction transaction) {
        transactions.remove(transaction);
    }

    public synchronized void detachTransaction(Transaction transaction, Accessory accessory) {
        // containsKey is needed because get returns null both for an absent transaction and for
        // one attached without an accessory.
        if (transactions.containsKey(transaction)) {
            Accessory attachedTo = transactions.get(transaction);
            // A transaction without an accessory is removed whatever accessory is given. One bound
            // to a different accessory stays.
            if (attachedTo == null || attachedTo.equals(accessory)) {
                transactions.remove(transaction);
            }
        }
    }

    public synchronized boolean isOngoing(Transaction transaction) {
        return transactions.containsKey(transaction);
    }

    public synchronized boolean isAnyTransactionOngoing() {
        return !transactions.isEmpty();
    }

    public synchronized boolean isAccessoryUsedForTransaction(Accessory accessory) {
        // The null check matters: transactions without an accessory are stored with a null value,
        // so containsValue(null) would report them.
        return accessory != null && transactions.containsValue(accessory);
    }

    /**
     * Null when no transaction runs on the accessory.
     */
    public synchronized Transaction getTransactionRunningOnAccessory(Accessory accessory) {
        if (accessory == null) {
            return null;
        }
        // This scans in hash order. If several transactions were attached to the accessory, which
        // one is returned is not defined.
        for (Map.Entry<Transaction, Accessory> entry : transactions.entrySet()) {
            if (accessory.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A transaction can start on an accessory when it is not already running and the accessory is
     * not busy with another transaction.
     */
    public synchronized boolean canTransaction(Transaction transaction, Accessory accessory) {
        // With a null accessory only the transaction is checked. The result reserves nothing; it
        // can change as soon as the lock is released.
        return !isOngoing(transaction) && !isAccessoryUsedForTransaction(accessory);
    }

    public synchronized boolean isMetricsSubmissionOngoing() {
        return metricsSubmissionOngoing;
    }

    public synchronized void setMetricsSubmissionOngoing(boolean ongoing) {
        this.metricsSubmissionOngoing = ongoing;
    }
}
