/*
 * Keeps one value per mock setting in plain fields and hands them out through getters and setters;
 * the constructor and resetToDefaults put every field to its default. Two methods let a registered
 * transaction steer the mock. setupWithAmount may set the gateway behaviour from the cents and
 * marks that it did. setupWithSubjectIfAmountNotConflicting reads that mark to decide whether a
 * subject may still set it. Calling them in that order with the same amount makes the amount win
 * over the subject for the gateway behaviour.
 */
package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The mock provider's settings. Each setting keeps its value until it is set again or reset.
 * <p>
 * A registered transaction can also steer the mock: the cents of its amount, when not 00, pick
 * the gateway behaviour by position (x.01 is the first {@link GatewayBehavior}, APPROVE; x.07 is
 * DECLINE); a subject that names a {@link PaymentAccessoryBehavior} or {@link GatewayBehavior}
 * picks that behaviour, a gateway behaviour only when the amount did not pick one.
 */
public class DefaultMockConfiguration implements MockConfiguration {

    /**
     * The amount that steers nothing; used for transactions that the mock makes up itself.
     */
    public static final BigDecimal AMOUNT_UNUSED = new BigDecimal("1.00");

    /**
     * No field is initialised here; resetToDefaults, called from the constructor, sets each of
     * them.
     */
    private AccessoryConnectionBehavior accessoryConnectionBehavior;
    private EnumSet<PaymentAccessoryExtraFeature> paymentAccessoryExtraFeatures;
    private AccessoryUpdateBehavior updateBehavior;
    private EnumSet<AccessoryUpdateRequirementComponent> updateRequirementComponents;
    private GatewayBehavior gatewayBehavior;
    private EnumSet<GatewayFeature> supportedGatewayFeatures;
    private EnumSet<GatewayOptions> gatewayOptions;
    private SynchronizeConfigurationBehavior synchronizeConfigurationBehavior;
    private SubmitTransactionsBatchBehavior submitTransactionsBatchBehavior;
    private OfflineConfigurationBehavior offlineConfigurationBehavior;
    private WhitelistBehavior whitelistBehavior;
    private EnumSet<AccessoryComponentType> supportedAccessoryComponentTypes;
    private ReadCardBehavior readCardBehavior;
    private AskForCardDataWithParametersBehavior askForCardDataWithParametersBehavior;
    private AskForConfirmationInteractionComponentBehavior askForConfirmationInteractionComponentBehavior;
    private AskForNumberInteractionComponentBehavior askForNumberInteractionComponentBehavior;
    private TippingAccessoryComponentBehavior tippingAccessoryComponentBehavior;
    private PrinterAccessoryComponentBehavior printerAccessoryComponentBehavior;
    private BarcodeScannerBehavior barcodeScannerBehavior;
    private AlternativePaymentApprovalBehavior alternativePaymentApprovalBehavior;
    private VerificationResultsBehavior verificationResultsBehavior;
    private PaymentAccessoryBehavior paymentAccessoryBehavior;
    private PaymentAccessorySource paymentAccessorySource;
    private EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions;
    private GatewayProvisioningBehavior gatewayProvisioningBehavior;
    private DccLookupBehavior dccLookupBehavior;
    private DccSelectionBehavior dccSelectionBehavior;
    private EnumSet<PaymentDetailsSource> gatewayProcessingOptionsAllowedSources;
    private Map<TransactionType, Set<PaymentDetailsScheme>> gatewayProcessingOptionsBlockedTransactionTypes;
    private PaymentDetailsScheme paymentDetailsScheme;
    private EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors;
    private BigDecimal noCvmLimit;
    private TransactionWorkflowType workflowTypeForSessionLookups;
    /**
     * Within this class only resetToDefaults assigns it; it is read through
     * isAccessoryGetsStuckDuringDisplay.
     */
    private boolean accessoryGetsStuckDuringDisplay;
    /**
     * Set by setupWithAmount when the amount picked the gateway behaviour.
     */
    private boolean gatewayBehaviorFromAmount;

    /**
     * Starting from resetToDefaults means a new configuration and a reset one hold the same
     * values, and no field starts null.
     */
    public DefaultMockConfiguration() {
        resetToDefaults();
    }

    /**
     * Every set and the map are new instances, so a collection fetched through a getter before the
     * reset is no longer the one this configuration reads. The amount mark is cleared too, so
     * after a reset a subject may set the gateway behaviour again.
     */
    @Override
    public void resetToDefaults() {
        accessoryConnectionBehavior = AccessoryConnectionBehavior.SUCCESS;
        paymentAccessoryExtraFeatures = EnumSet.noneOf(PaymentAccessoryExtraFeature.class);
        updateBehavior = AccessoryUpdateBehavior.NO_UPDATE;
        updateRequirementComponents = EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);
        gatewayBehavior = GatewayBehavior.APPROVE;
        supportedGatewayFeatures = EnumSet.noneOf(GatewayFeature.class);
        // The default is a set holding NONE rather than an empty set, so isEmpty() is false for
        // it.
        gatewayOptions = EnumSet.of(GatewayOptions.NONE);
        synchronizeConfigurationBehavior = SynchronizeConfigurationBehavior.SUCCESS;
        submitTransactionsBatchBehavior = SubmitTransactionsBatchBehavior.SUCCESS;
        offlineConfigurationBehavior = OfflineConfigurationBehavior.PRESENT;
        whitelistBehavior = WhitelistBehavior.INCLUDE_CONNECTED;
        // Every component type, and further down every payment details source, is allowed by
        // default. The blocked-types map starts empty, so nothing is blocked.
        supportedAccessoryComponentTypes = EnumSet.allOf(AccessoryComponentType.class);
        readCardBehavior = ReadCardBehavior.CARD_SWIPED;
        askForCardDataWithParametersBehavior = AskForCardDataWithParametersBehavior.SUCCESS;
        askForConfirmationInteractionComponentBehavior = AskForConfirmationInteractionComponentBehavior.OK_PRESSED;
        askForNumberInteractionComponentBehavior = AskForNumberInteractionComponentBehavior.SUCCESS;
        tippingAccessoryComponentBehavior = TippingAccessoryComponentBehavior.ENTERED;
        printerAccessoryComponentBehavior = PrinterAccessoryComponentBehavior.NORMAL;
        barcodeScannerBehavior = BarcodeScannerBehavior.SUCCESSFUL_SINGLE_SCAN;
        alternativePaymentApprovalBehavior = AlternativePaymentApprovalBehavior.OFFLINE;
        verificationResultsBehavior = VerificationResultsBehavior.ALL_MATCH;
        paymentAccessoryBehavior = PaymentAccessoryBehavior.APPROVE;
        paymentAccessorySource = PaymentAccessorySource.ICC;
        // Like gatewayOptions, the default is a set holding NONE.
        paymentAccessoryOptions = EnumSet.of(PaymentAccessoryOptions.NONE);
        gatewayProvisioningBehavior = GatewayProvisioningBehavior.SUCCESS;
        dccLookupBehavior = DccLookupBehavior.SAME_CURRENCY;
        dccSelectionBehavior = DccSelectionBehavior.ORIGINAL_SELECTED;
        gatewayProcessingOptionsAllowedSources = EnumSet.allOf(PaymentDetailsSource.class);
        gatewayProcessingOptionsBlockedTransactionTypes = new HashMap<>();
        paymentDetailsScheme = PaymentDetailsScheme.VISA;
        processingWorkflowBehaviors = EnumSet.noneOf(ProcessingOptions.Behavior.class);
        noCvmLimit = BigDecimal.ZERO;
        workflowTypeForSessionLookups = TransactionWorkflowType.POS;
        accessoryGetsStuckDuringDisplay = false;
        gatewayBehaviorFromAmount = false;
    }

    /**
     * Cents 01 and up pick the gateway behaviour by position; 00, a null amount and
     * {@link #AMOUNT_UNUSED} leave the settings as they are.
     */
    public void setupWithAmount(BigDecimal amount) {
        // Cleared first, so a mark left by an earlier amount never blocks a subject when this
        // amount picks nothing, for example when the amount is null.
        gatewayBehaviorFromAmount = false;
        // compareTo ignores scale, so 1.0 and 1.00 both count as AMOUNT_UNUSED; equals would not
        // treat them alike.
        if (amount == null || amount.compareTo(AMOUNT_UNUSED) == 0) {
            return;
        }
        // For 12.34 this gives 1234, remainder 34, so the cents are 34. For -5.07 it gives -7, and
        // abs makes it 7. Digits past the cents are cut off: 1.015 gives 1.5 and intValue 1, so it
        // picks the first behaviour, while 1.005 gives 0 and picks nothing.
        int cents = amount.movePointRight(2).remainder(BigDecimal.valueOf(100)).abs().intValue();
        GatewayBehavior[] behaviors = GatewayBehavior.values();
        // Cents of 0, or above the number of GatewayBehavior constants, change nothing and leave
        // the mark false.
        if (cents >= 1 && cents <= behaviors.length) {
            // The position is cents minus one, so x.01 maps to index 0.
            gatewayBehavior = behaviors[cents - 1];
            gatewayBehaviorFromAmount = true;
        }
    }

    /**
     * A subject naming a payment accessory behaviour always applies; one naming a gateway
     * behaviour applies only when the amount did not pick the gateway behaviour.
     */
    public void setupWithSubjectIfAmountNotConflicting(String subject, BigDecimal amount) {
        // Without a subject nothing changes, whatever the amount.
        if (subject == null) {
            return;
        }
        // Surrounding spaces are dropped, but the match is exact and case-sensitive: ' DECLINE '
        // matches the constant DECLINE, while 'decline' matches nothing.
        String name = subject.trim();
        // Payment accessory names are tried first and end the method on a match, so a name that
        // both enums share sets only the payment accessory behaviour. APPROVE, a constant of both,
        // is such a name.
        for (PaymentAccessoryBehavior behavior : PaymentAccessoryBehavior.values()) {
            if (behavior.name().equals(name)) {
                paymentAccessoryBehavior = behavior;
                return;
            }
        }
        // The mark counts only for an amount that could have set it, so with a null amount or
        // AMOUNT_UNUSED the subject may still set the gateway behaviour. The mark comes from the
        // last setupWithAmount call, so that call must see the same amount first.
        if (gatewayBehaviorFromAmount && amount != null && amount.compareTo(AMOUNT_UNUSED) != 0) {
            return;
        }
        // A subject naming neither kind of behaviour leaves both as they were.
        for (GatewayBehavior behavior : GatewayBehavior.values()) {
            if (behavior.name().equals(name)) {
                gatewayBehavior = behavior;
                return;
            }
        }
    }

    public boolean isAccessoryGetsStuckDuringDisplay() {
        return accessoryGetsStuckDuringDisplay;
    }

    @Override
    public AccessoryConnectionBehavior getAccessoryConnectionBehavior() {
        return accessoryConnectionBehavior;
    }

    @Override
    public void setAccessoryConnectionBehavior(AccessoryConnectionBehavior behavior) {
        this.accessoryConnectionBehavior = behavior;
    }

    /**
     * Hands out the stored set itself, so a change the caller makes to it changes this
     * configuration; the same holds for the other set and map getters here.
     */
    @Override
    public EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures() {
        return paymentAccessoryExtraFeatures;
    }

    /**
     * Keeps the caller's set, not a copy, so later changes by the caller show here, and null is
     * stored as given; the other collection setters work the same way.
     */
    @Override
    public void setPaymentAccessoryExtraFeatures(EnumSet<PaymentAccessoryExtraFeature> extraFeatures) {
        this.paymentAccessoryExtraFeatures = extraFeatures;
    }

    @Override
    public AccessoryUpdateBehavior getUpdateBehavior() {
        return updateBehavior;
    }

    @Override
    public void setUpdateBehavior(AccessoryUpdateBehavior updateBehavior) {
        this.updateBehavior = updateBehavior;
    }

    @Override
    public EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents() {
        return updateRequirementComponents;
    }

    @Override
    public void setUpdateRequirementComponents(EnumSet<AccessoryUpdateRequirementComponent> components) {
        this.updateRequirementComponents = components;
    }

    /**
     * The value can come from the setter, from the cents of an amount or from a subject, and the
     * last of these calls wins.
     */
    @Override
    public GatewayBehavior getGatewayBehavior() {
        return gatewayBehavior;
    }

    /**
     * Does not touch the amount mark. After setupWithAmount has picked a behaviour, a subject
     * naming a gateway behaviour is still ignored, even if this setter has changed the value
     * since.
     */
    @Override
    public void setGatewayBehavior(GatewayBehavior gatewayBehavior) {
        this.gatewayBehavior = gatewayBehavior;
    }

    /**
     * Empty after a reset, so no gateway feature is supported until a set is given.
     */
    @Override
    public EnumSet<GatewayFeature> getSupportedGatewayFeatures() {
        return supportedGatewayFeatures;
    }

    @Override
    public void setSupportedGatewayFeatures(EnumSet<GatewayFeature> gatewayFeaturesSet) {
        this.supportedGatewayFeatures = gatewayFeaturesSet;
    }

    @Override
    public EnumSet<GatewayOptions> getGatewayOptions() {
        return gatewayOptions;
    }

    @Override
    public void setGatewayOptions(EnumSet<GatewayOptions> gatewayOptionsSet) {
        this.gatewayOptions = gatewayOptionsSet;
    }

    @Override
    public SynchronizeConfigurationBehavior getSynchronizeConfigurationBehavior() {
        return synchronizeConfigurationBehavior;
    }

    @Override
    public void setSynchronizeConfigurationBehavior(SynchronizeConfigurationBehavior behavior) {
        this.synchronizeConfigurationBehavior = behavior;
    }

    /**
     * Reads the same field that setSubmitTransactionsBatchBehavior writes.
     */
    @Override
    public SubmitTransactionsBatchBehavior getSubmitTransactionBehavior() {
        return submitTransactionsBatchBehavior;
    }

    @Override
    public void setSubmitTransactionsBatchBehavior(SubmitTransactionsBatchBehavior submitTransactionsBehavior) {
        this.submitTransactionsBatchBehavior = submitTransactionsBehavior;
    }

    @Override
    public OfflineConfigurationBehavior getOfflineConfigurationBehavior() {
        return offlineConfigurationBehavior;
    }

    @Override
    public void setOfflineConfigurationBehavior(OfflineConfigurationBehavior behavior) {
        this.offlineConfigurationBehavior = behavior;
    }

    @Override
    public WhitelistBehavior getWhitelistBehavior() {
        return whitelistBehavior;
    }

    @Override
    public void setWhitelistBehavior(WhitelistBehavior behavior) {
        this.whitelistBehavior = behavior;
    }

    @Override
    public EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes() {
        return supportedAccessoryComponentTypes;
    }

    @Override
    public void setSupportedAccessoryComponentTypes(EnumSet<AccessoryComponentType> behavior) {
        this.supportedAccessoryComponentTypes = behavior;
    }

    /**
     * Reads the field that setReadCardBehavior writes.
     */
    @Override
    public ReadCardBehavior getReadCardBehaviour() {
        return readCardBehavior;
    }

    @Override
    public void setReadCardBehavior(ReadCardBehavior behavior) {
        this.readCardBehavior = behavior;
    }

    @Override
    public AskForCardDataWithParametersBehavior getAskForCardDataWithParametersBehavior() {
        return askForCardDataWithParametersBehavior;
    }

    @Override
    public void setAskForCardDataWithParametersBehavior(AskForCardDataWithParametersBehavior askForCardDataWithParametersBehavior) {
        this.askForCardDataWithParametersBehavior = askForCardDataWithParametersBehavior;
    }

    @Override
    public AskForConfirmationInteractionComponentBehavior getAskForConfirmationInteractionComponentBehavior() {
        return askForConfirmationInteractionComponentBehavior;
    }

    @Override
    public void setAskForConfirmationInteractionComponentBehavior(AskForConfirmationInteractionComponentBehavior askForConfirmationInteractionComponentBehavior) {
        this.askForConfirmationInteractionComponentBehavior = askForConfirmationInteractionComponentBehavior;
    }

    @Override
    public AskForNumberInteractionComponentBehavior getAskForNumberInteractionComponentBehavior() {
        return askForNumberInteractionComponentBehavior;
    }

    @Override
    public void setAskForNumberInteractionComponentBehavior(AskForNumberInteractionComponentBehavior askForNumberInteractionComponentBehavior) {
        this.askForNumberInteractionComponentBehavior = askForNumberInteractionComponentBehavior;
    }

    @Override
    public TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior() {
        return tippingAccessoryComponentBehavior;
    }

    @Override
    public void setTippingAccessoryComponentBehavior(TippingAccessoryComponentBehavior tippingAccessoryComponentBehavior) {
        this.tippingAccessoryComponentBehavior = tippingAccessoryComponentBehavior;
    }

    @Override
    public PrinterAccessoryComponentBehavior getPrinterAccessoryComponentBehavior() {
        return printerAccessoryComponentBehavior;
    }

    @Override
    public void setPrinterAccessoryComponentBehavior(PrinterAccessoryComponentBehavior printerAccessoryComponentBehavior) {
        this.printerAccessoryComponentBehavior = printerAccessoryComponentBehavior;
    }

    @Override
    public BarcodeScannerBehavior getBarcodeScannerBehavior() {
        return barcodeScannerBehavior;
    }

    @Override
    public void setBarcodeScannerBehavior(BarcodeScannerBehavior barcodeScannerBehavior) {
        this.barcodeScannerBehavior = barcodeScannerBehavior;
    }

    @Override
    public AlternativePaymentApprovalBehavior getAlternativePaymentApprovalBehavior() {
        return alternativePaymentApprovalBehavior;
    }

    @Override
    public void setAlternativePaymentApprovalBehavior(AlternativePaymentApprovalBehavior alternativePaymentApprovalBehavior) {
        this.alternativePaymentApprovalBehavior = alternativePaymentApprovalBehavior;
    }

    @Override
    public VerificationResultsBehavior getVerificationResultsBehavior() {
        return verificationResultsBehavior;
    }

    @Override
    public void setVerificationResultsBehavior(VerificationResultsBehavior verificationResultsBehavior) {
        this.verificationResultsBehavior = verificationResultsBehavior;
    }

    /**
     * Also set by a subject naming a payment accessory behaviour, which overrides any earlier
     * value whatever the amount.
     */
    @Override
    public PaymentAccessoryBehavior getPaymentAccessoryBehavior() {
        return paymentAccessoryBehavior;
    }

    @Override
    public void setPaymentAccessoryBehavior(PaymentAccessoryBehavior paymentAccessoryBehavior) {
        this.paymentAccessoryBehavior = paymentAccessoryBehavior;
    }

    @Override
    public PaymentAccessorySource getPaymentAccessorySource() {
        return paymentAccessorySource;
    }

    @Override
    public void setPaymentAccessorySource(PaymentAccessorySource paymentAccessorySource) {
        this.paymentAccessorySource = paymentAccessorySource;
    }

    @Override
    public EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions() {
        return paymentAccessoryOptions;
    }

    /**
     * A set holding NONE after a reset; the caller's set is kept as given.
     */
    @Override
    public void setPaymentAccessoryOptions(EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions) {
        this.paymentAccessoryOptions = paymentAccessoryOptions;
    }

    @Override
    public GatewayProvisioningBehavior getGatewayProvisioningBehavior() {
        return gatewayProvisioningBehavior;
    }

    @Override
    public void setGatewayProvisioningBehavior(GatewayProvisioningBehavior gatewayProvisioningBehavior) {
        this.gatewayProvisioningBehavior = gatewayProvisioningBehavior;
    }

    @Override
    public DccLookupBehavior getDccLookupBehavior() {
        return dccLookupBehavior;
    }

    @Override
    public void setDccLookupBehavior(DccLookupBehavior dccLookupBehavior) {
        this.dccLookupBehavior = dccLookupBehavior;
    }

    @Override
    public DccSelectionBehavior getDccSelectionBehavior() {
        return dccSelectionBehavior;
    }

    @Override
    public void setDccSelectionBehavior(DccSelectionBehavior dccSelectionBehavior) {
        this.dccSelectionBehavior = dccSelectionBehavior;
    }

    @Override
    public EnumSet<PaymentDetailsSource> getGatewayProcessingOptionsAllowedSources() {
        return gatewayProcessingOptionsAllowedSources;
    }

    /**
     * Replaces the whole allowed set; after a reset every source is allowed.
     */
    @Override
    public void setGatewayProcessingOptionsAllowedSources(EnumSet<PaymentDetailsSource> allowedSources) {
        this.gatewayProcessingOptionsAllowedSources = allowedSources;
    }

    /**
     * The map is handed out itself, and so are the sets inside it; after resetToDefaults it is a
     * new, empty map.
     */
    @Override
    public Map<TransactionType, Set<PaymentDetailsScheme>> getGatewayProcessingOptionsBlockedTransactionTypes() {
        return gatewayProcessingOptionsBlockedTransactionTypes;
    }

    /**
     * Keeps the caller's map as given, including null.
     */
    @Override
    public void setGatewayProcessingOptionsBlockedTransactionTypes(Map<TransactionType, Set<PaymentDetailsScheme>> gatewayProcessingOptionsBlockedTransactionTypes) {
        this.gatewayProcessingOptionsBlockedTransactionTypes = gatewayProcessingOptionsBlockedTransactionTypes;
    }

    @Override
    public PaymentDetailsScheme getPaymentDetailsScheme() {
        return paymentDetailsScheme;
    }

    @Override
    public void setPaymentDetailsScheme(PaymentDetailsScheme paymentDetailsScheme) {
        this.paymentDetailsScheme = paymentDetailsScheme;
    }

    @Override
    public EnumSet<ProcessingOptions.Behavior> getProcessingWorkflowBehaviors() {
        return processingWorkflowBehaviors;
    }

    /**
     * Empty after a reset, so no processing behaviour is on by default.
     */
    @Override
    public void setProcessingWorkflowBehaviors(EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors) {
        this.processingWorkflowBehaviors = processingWorkflowBehaviors;
    }

    /**
     * Zero after a reset; BigDecimal is immutable, so handing it out shares no state.
     */
    @Override
    public BigDecimal getNoCvmLimit() {
        return noCvmLimit;
    }

    @Override
    public void setNoCvmLimit(BigDecimal noCvmLimit) {
        this.noCvmLimit = noCvmLimit;
    }

    /**
     * POS after a reset; any value, null included, is kept as given.
     */
    @Override
    public void setWorkflowTypeForSessionLookups(TransactionWorkflowType workflowType) {
        this.workflowTypeForSessionLookups = workflowType;
    }

    @Override
    public TransactionWorkflowType getWorkflowTypeForSessionLookups() {
        return workflowTypeForSessionLookups;
    }
}
