/*
 * Turns a MockConfiguration into a ProcessingOptionsContainer for the mock gateway. It copies the
 * supported gateway features that have a processing equivalent, adds the configured workflow
 * behaviors, and registers default options that mark each payment details source allowed or
 * blocked. Two behaviors then add settings: the US magstripe credit/debit selection behavior sets
 * a no-CVM limit on magnetic stripe options, and preferred AID selection installs fixed AID
 * constraints. Blocked transaction types per scheme are copied last.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class MockProcessingOptionsFactory {
    /**
     * Maps the two gateway features that have a processing counterpart. Any other feature falls
     * out of the switch and returns null, which createProcessingOptions skips.
     */
    private ProcessingOptions.Feature toProcessingOptionsFeature(MockConfiguration.GatewayFeature gatewayFeature) {
        switch (gatewayFeature) {
            case OFFLINE_TRANSACTIONS:
                return ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING;
            case READ_LOYALTY_CARD:
                return ProcessingOptions.Feature.READ_LOYALTY_CARD;
        }

        return null;
    }

    private void applyAllowedSources(ProcessingOptionsContainer processingOptionsContainer, EnumSet<PaymentDetailsSource> allowedSources) {
        // Walks every source, not only the allowed ones, so a source missing from allowedSources
        // is registered explicitly as BLOCKED; an empty set blocks them all.
        for (PaymentDetailsSource paymentDetailsSource : PaymentDetailsSource.values()) {
            // A fresh options object per source, so each source's status is set independently of
            // the others.
            ProcessingOptions processingOptions = new ProcessingOptions();

            ProcessingOptions.Status allowedness = allowedSources.contains(paymentDetailsSource)
                    ? ProcessingOptions.Status.ALLOWED : ProcessingOptions.Status.BLOCKED;
            processingOptions.setStatus(allowedness);

            processingOptionsContainer.addDefaultProcessingOptions(paymentDetailsSource, processingOptions);
        }
    }

    public ProcessingOptionsContainer createProcessingOptions(MockConfiguration mockConfiguration) {
        EnumSet<MockConfiguration.GatewayFeature> supportedGatewayFeatures = mockConfiguration.getSupportedGatewayFeatures();
        EnumSet<PaymentDetailsSource> allowedSources = mockConfiguration.getGatewayProcessingOptionsAllowedSources();
        EnumSet<ProcessingOptions.Behavior> accessoryBehaviors = mockConfiguration.getProcessingWorkflowBehaviors();
        BigDecimal noCvmLimit = mockConfiguration.getNoCvmLimit();
        PaymentDetailsScheme scheme = mockConfiguration.getPaymentDetailsScheme();
        MockConfiguration.PaymentAccessorySource paymentAccessorySource = mockConfiguration.getPaymentAccessorySource();

        ProcessingOptionsContainer processingOptions = new ProcessingOptionsContainer();

        for (MockConfiguration.GatewayFeature feature: supportedGatewayFeatures) {
            ProcessingOptions.Feature processingFeature = toProcessingOptionsFeature(feature);
            if (processingFeature != null) {
                processingOptions.addFeature(processingFeature);
            }
        }

        // Behaviors are added before the two checks below, which read them back through
        // getAccessoryBehaviors.
        processingOptions.addAccessoryBehaviors(accessoryBehaviors);
        applyAllowedSources(processingOptions, allowedSources);

        if (processingOptions.getAccessoryBehaviors()
                .contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)) {
            // The no-CVM limit is set only when the accessory reads the magnetic stripe, and only
            // on the configured scheme's stripe and stripe-fallback options.
            if (paymentAccessorySource == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
                processingOptions
                        .getProcessingOptions(scheme, PaymentDetailsSource.MAGNETIC_STRIPE)
                        .setNoCvmLimit(noCvmLimit);
                processingOptions
                        .getProcessingOptions(scheme, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK)
                        .setNoCvmLimit(noCvmLimit);
            }
        }

        if (processingOptions.getAccessoryBehaviors()
                .contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)) {
            // The AID priority lists are fixed constants here and are not taken from the
            // configuration.
            processingOptions.setAidConstraints(new AidConstraints(
                    Arrays.asList(
                            new AidConstraints.AidPriorityEntry("A0000000031010", 5),
                            new AidConstraints.AidPriorityEntry("A0000000041010", 5)
                    ),
                    Arrays.asList(
                            new AidConstraints.AidPriorityEntry("A0000000032010", 1),
                            new AidConstraints.AidPriorityEntry("A0000000043060", 2)
                    )
            ));
        }

        processingOptions.setBlockedTransactionTypesPerScheme(mockConfiguration.getGatewayProcessingOptionsBlockedTransactionTypes());

        return processingOptions;
    }
}
