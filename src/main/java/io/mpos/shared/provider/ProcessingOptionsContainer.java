/*
 * Works out which ProcessingOptions apply to a card scheme and payment details source, and whether
 * a transaction with them may go ahead. The lookup runs in a fixed order: scheme-and-source
 * overrides first, then per-source defaults for allowed schemes, then one shared all-allowed
 * instance, and otherwise one shared all-blocked instance. The container also holds accessory
 * behaviors and features as enum sets, per-transaction-type scheme blocks, and AID constraints.
 * Callers fill it through the add and set methods. The predicates that depend on scheme and source
 * (co-branding, CVM, transaction allowed) all go through getProcessingOptions, so they share one
 * resolution path.
 */
package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AidConstraints;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProcessingOptionsContainer {

    private static final String TAG = ProcessingOptionsContainer.class.getSimpleName();
    /**
     * Per-source defaults, used only for schemes in allowedSchemes. A second put for the same
     * source replaces the first.
     */
    private final Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions = new HashMap<>();

    /**
     * Overrides keyed by scheme, then by source. They win over every other rule, including the
     * allowedSchemes filter, so a scheme removed in the constructor can still be allowed here.
     */
    private final Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> sourceAndSchemeSpecificOptions = new HashMap<>();

    private final EnumSet<ProcessingOptions.Behavior> accessoryBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);

    private final EnumSet<ProcessingOptions.Feature> features = EnumSet.noneOf(ProcessingOptions.Feature.class);
    /**
     * For each transaction type, the schemes barred from it. A type missing from the map blocks no
     * scheme.
     */
    private final Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes = new HashMap<>();
    /**
     * One shared instance is returned to every caller that reaches the allowed fallback, so
     * mutating the returned object changes the fallback for all later lookups.
     */
    private final ProcessingOptions approvedOptions = createAllowedProcessingOptions();
    private final ProcessingOptions blockedOptions = createBlockedProcessingOptions();
    /**
     * Starts with every scheme and nothing here removes any, so the supported check in
     * isTransactionAllowed fails only for a null scheme, which EnumSet.contains reports as absent.
     */
    private final EnumSet<PaymentDetailsScheme> supportedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
    /**
     * Starts with all schemes. The constructor removes three, and those resolve to blockedOptions
     * unless a scheme-and-source override exists.
     */
    private final EnumSet<PaymentDetailsScheme> allowedSchemes = EnumSet.allOf(PaymentDetailsScheme.class);
    private AidConstraints aidConstraints;

    public ProcessingOptionsContainer() {
        allowedSchemes.remove(PaymentDetailsScheme.GH_LINK);
        allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY);
        allowedSchemes.remove(PaymentDetailsScheme.UNION_PAY_COMMON_DEBIT);
        // Default constraints, kept until setAidConstraints replaces them.
        aidConstraints = new AidConstraints();
    }

    private ProcessingOptions createAllowedProcessingOptions() {
        ProcessingOptions approvedOptions = new ProcessingOptions();
        approvedOptions.setStatus(ProcessingOptions.Status.ALLOWED);
        approvedOptions.setFallbackStatus(ProcessingOptions.Status.ALLOWED);
        // Zero retries and a zero no-CVM limit are used by both fallback instances; the two differ
        // only in status and fallback status.
        approvedOptions.setFallbackRequiredRetries(0);
        approvedOptions.setCvm(ProcessingOptions.CVM.DEFAULT);
        approvedOptions.setNoCvmLimit(BigDecimal.ZERO);
        approvedOptions.setCoBrandingSupported(true);
        return approvedOptions;
    }

    private ProcessingOptions createBlockedProcessingOptions() {
        ProcessingOptions blockedOptions = new ProcessingOptions();
        blockedOptions.setStatus(ProcessingOptions.Status.BLOCKED);
        blockedOptions.setFallbackStatus(ProcessingOptions.Status.BLOCKED);
        blockedOptions.setFallbackRequiredRetries(0);
        blockedOptions.setCvm(ProcessingOptions.CVM.DEFAULT);
        blockedOptions.setNoCvmLimit(BigDecimal.ZERO);
        blockedOptions.setCoBrandingSupported(true);
        return blockedOptions;
    }

    private boolean shouldBlockTransaction(final PaymentDetailsScheme paymentDetailsScheme, final TransactionType transactionType) {
        // The containsKey guard is needed because get returns null for an absent type. For a type
        // mapped to {UNION_PAY}, only UNION_PAY is blocked for that type. A null set stored as a
        // value would throw here.
        return blockedTransactionTypes.containsKey(transactionType) && blockedTransactionTypes.get(transactionType).contains(paymentDetailsScheme);
    }


    public void addAccessoryBehavior(final ProcessingOptions.Behavior behavior) {
        this.accessoryBehaviors.add(behavior);
    }

    public void addAccessoryBehaviors(final Set<ProcessingOptions.Behavior> accessoryBehaviors) {
        this.accessoryBehaviors.addAll(accessoryBehaviors);
    }

    public void addDefaultProcessingOptions(final PaymentDetailsSource paymentDetailsSource, final ProcessingOptions processingOptions) {
        this.sourceSpecificOptions.put(paymentDetailsSource, processingOptions);
    }

    public void addFeature(final ProcessingOptions.Feature feature) {
        this.features.add(feature);
    }

    /**
     * Creates the inner map the first time a scheme is seen and reuses it afterwards, so adding
     * the same scheme and source again replaces the earlier options.
     */
    public void addSchemeProcessingOptions(final PaymentDetailsScheme scheme, final PaymentDetailsSource source, final ProcessingOptions processingOptions) {
        Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions;
        if (!this.sourceAndSchemeSpecificOptions.containsKey(scheme)) {
            sourceSpecificOptions = new HashMap<>();
            this.sourceAndSchemeSpecificOptions.put(scheme, sourceSpecificOptions);
        } else {
            sourceSpecificOptions = this.sourceAndSchemeSpecificOptions.get(scheme);
        }
        sourceSpecificOptions.put(source, processingOptions);
    }

    /**
     * Returns the live set, so callers who change it change this container.
     */
    public EnumSet<ProcessingOptions.Behavior> getAccessoryBehaviors() {
        return accessoryBehaviors;
    }

    public AidConstraints getAidConstraints() {
        return aidConstraints;
    }

    public EnumSet<ProcessingOptions.Feature> getFeatures() {
        return features;
    }

    /**
     * Example: UNION_PAY with no override resolves to blockedOptions even when defaults exist for
     * the source, because the second branch also requires an allowed scheme. Any scheme with an
     * override for that source gets the override.
     */
    public ProcessingOptions getProcessingOptions(final PaymentDetailsScheme scheme, final PaymentDetailsSource source) {
        if (this.sourceAndSchemeSpecificOptions.containsKey(scheme) && this.sourceAndSchemeSpecificOptions.get(scheme).containsKey(source)) {
            return this.sourceAndSchemeSpecificOptions.get(scheme).get(source);
        } else if (this.sourceSpecificOptions.containsKey(source) && allowedSchemes.contains(scheme)) {
            return this.sourceSpecificOptions.get(source);
        } else if (allowedSchemes.contains(scheme)) {
            return approvedOptions;
        } else {
            return blockedOptions;
        }
    }

    public Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> getSourceAndSchemeSpecificOptions() {
        return this.sourceAndSchemeSpecificOptions;
    }

    public Map<PaymentDetailsSource, ProcessingOptions> getSourceSpecificOptions() {
        return this.sourceSpecificOptions;
    }

    public boolean isCoBrandingSupported(final PaymentDetailsScheme scheme, final PaymentDetailsSource source) {
        return getProcessingOptions(scheme, source).isCoBrandingSupported();
    }

    public boolean isFeatureEnabled(final ProcessingOptions.Feature feature) {
        return this.features.contains(feature);
    }

    public boolean isFullEmvRefundEnabled() {
        return this.accessoryBehaviors.contains(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW);
    }

    public boolean isQuickChipRefundEnabled() {
        return this.accessoryBehaviors.contains(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW);
    }

    /**
     * Looks only at per-source defaults and ignores scheme overrides. An unconfigured source falls
     * back to approvedOptions, whose status is ALLOWED, so it is reported as allowed.
     */
    public boolean isSourceAllowed(final PaymentDetailsSource sourceToCheck) {
        if (this.sourceSpecificOptions.containsKey(sourceToCheck)) {
            return ProcessingOptions.Status.ALLOWED.equals(this.sourceSpecificOptions.get(sourceToCheck).getStatus());
        } else {
            return ProcessingOptions.Status.ALLOWED.equals(this.approvedOptions.getStatus());
        }
    }

    /**
     * Three checks in order, the first failure returning false: the scheme is supported, the
     * resolved options have ALLOWED status, and the scheme is not blocked for the transaction
     * type.
     */
    public boolean isTransactionAllowed(final PaymentDetailsScheme scheme, final PaymentDetailsSource source, final TransactionType transactionType) {
        if (!supportedSchemes.contains(scheme)) {
            String message = "The SDK currently does not support the respective scheme: " + scheme;
            return false;
        }
        ProcessingOptions processingOptions = this.getProcessingOptions(scheme, source);
        if (processingOptions.getStatus() != ProcessingOptions.Status.ALLOWED) {
            String message = "The server has blocked the usage of scheme " + scheme + " for source " + source;
            return false;
        }
        if (shouldBlockTransaction(scheme, transactionType)) {
            String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + transactionType;
            return false;
        }
        String message = "The scheme " + scheme + " using source " + source + " is supported";
        return true;
    }


    /**
     * Consults only the per-type blocks, not the resolved status, so a scheme can pass here yet
     * fail isTransactionAllowed.
     */
    public boolean isTransactionTypeBlockedForScheme(final PaymentDetailsScheme scheme, final TransactionType transactionType) {
        if (shouldBlockTransaction(scheme, transactionType)) {
            String message = "The server has blocked the usage of scheme " + scheme + " for transaction type " + transactionType;
            return true;
        } else {
            String message = "The scheme " + scheme + " is supported";
            return false;
        }
    }

    /**
     * True when either credit/debit selection behavior is present, whether by merchant or by
     * shopper.
     */
    public boolean isUSMagstripeEnabled() {
        return this.accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT) || this.accessoryBehaviors.contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    public boolean isUsEmvRefundEnabled() {
        return this.accessoryBehaviors.contains(ProcessingOptions.Behavior.US_EMV_REFUND_WORKFLOW);
    }

    public void setAidConstraints(final AidConstraints aidConstraints) {
        this.aidConstraints = aidConstraints;
    }

    /**
     * Merges rather than replaces: types in the argument get its sets, other types keep their
     * earlier blocks, and nothing is ever cleared.
     */
    public void setBlockedTransactionTypesPerScheme(final Map<TransactionType, Set<PaymentDetailsScheme>> blockedTransactionTypes) {
        this.blockedTransactionTypes.putAll(blockedTransactionTypes);
    }

    /**
     * Both fallback instances carry CVM.DEFAULT, so any pair without configured options returns
     * true.
     */
    public boolean shouldUseDefaultCvm(final PaymentDetailsScheme scheme, final PaymentDetailsSource source) {
        if (this.getProcessingOptions(scheme, source).getCvm() != ProcessingOptions.CVM.DEFAULT) {
            String message = "The scheme " + scheme + " using source " + source + " should use non-default CVM";
            return false;
        } else {
            String message = "The scheme " + scheme + " using source " + source + " should use default CVM";
            return true;
        }
    }


    /**
     * Counts schemes that have at least one override, not the total number of scheme-and-source
     * entries.
     */
    public int size() {
        return this.sourceAndSchemeSpecificOptions.size();
    }

    @Override
    public String toString() {
        // Leaves out aidConstraints and the scheme sets.
        return "ProcessingOptionsContainer{" +
                ", sourceSpecificOptions=" + sourceSpecificOptions +
                ", sourceAndSchemeSpecificOptions=" + sourceAndSchemeSpecificOptions +
                ", accessoryBehaviors=" + accessoryBehaviors +
                ", features=" + features +
                ", blockedTransactionTypesPerScheme=" + blockedTransactionTypes +
                '}';
    }
}
