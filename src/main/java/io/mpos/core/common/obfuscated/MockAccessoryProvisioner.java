/*
 * Simulates the server-side accessory operations for a mock payment setup and answers requests
 * with canned data. Each public method either wraps a private helper in a bolts Task or calls its
 * listener directly. Task.callInBackground runs the helper on a background thread, while Task.call
 * uses bolts' immediate executor, normally the calling thread. Most helpers first wait through
 * MockDelay, sometimes at a named Breakpoint, then report to the listener. Provisioning and the
 * whitelist lookup share state: they add to the whitelist helper and replace the processing
 * options stored in the provider configuration, and MockConfiguration behaviours choose the
 * outcomes.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockAccessoryProvisioner extends AccessoryOperations {

    private MockAccessoryWhitelist whitelistHelper;
    private MockDelay delay;
    private MockProcessingOptionsFactory processingOptionsFactory;
    private MockConfiguration configuration;
    private AbstractConfiguration providerConfiguration;

    // init

    public MockAccessoryProvisioner(MockConfiguration configuration, Provider provider, MockDelay delay, Configuration providerConfiguration) {
        super(provider);

        this.whitelistHelper = new MockAccessoryWhitelist(provider);
        this.delay = delay;
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
        this.configuration = configuration;
        // The cast throws ClassCastException unless the supplied Configuration is an
        // AbstractConfiguration. The field has this type so the helpers can call
        // setProcessingOptionsContainer on it.
        this.providerConfiguration = (AbstractConfiguration) providerConfiguration;
    }

    // apply

    private Void doRequestConfiguration(WhitelistRequirementsListener listener, PaymentAccessory accessory) throws Exception {
        delay.waitDelayShort(Breakpoint.REQUEST_CONFIGURATION);

        // Reports a fresh empty requirement list for any accessory.
        listener.onRequirements(new ArrayList<>());

        return null;
    }

    private Void doGetKeys(AccessoryKeysListener listener, PaymentAccessory accessory) throws Exception {
        delay.waitDelayShort();

        listener.onKeys(new AccessoryKeys());

        return null;
    }

    private Void doLoadRequirements(AccessoryRequirementsListener listener, PaymentAccessory accessory) throws Exception {
        delay.waitDelayShort();

        listener.onRequirements(new ArrayList<>());

        return null;
    }

    private Void doGetRequirements(GenericOperationSuccessFailureListener listener, PaymentAccessory accessory) throws Exception {
        delay.waitDelayShort();

        listener.onOperationSuccess(accessory, new ArrayList<>());

        return null;
    }

    /**
     * The outcome depends only on the configured gateway provisioning behaviour. SUCCESS registers
     * the accessory, builds new processing options and stores them in the provider configuration
     * before calling success with the whitelist. Any other value reports ACCESSORY_NOT_WHITELISTED
     * without touching shared state.
     */
    private Void doProvision(PaymentAccessory accessory, WhitelistListener whitelistListener) throws Exception {
        delay.waitDelayShort();

        if (this.configuration.getGatewayProvisioningBehavior() == MockConfiguration.GatewayProvisioningBehavior.SUCCESS) {
            // Registering first means the whitelist read below is taken after this accessory was
            // added.
            this.whitelistHelper.addAccessory(accessory);

            ProcessingOptionsContainer pooc = this.processingOptionsFactory.createProcessingOptions(this.configuration);
            this.providerConfiguration.setProcessingOptionsContainer(pooc);

            whitelistListener.success(accessory, this.whitelistHelper.getWhitelistAccessories(this.configuration.getWhitelistBehavior()));
        } else {
            whitelistListener.failure(accessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
        }

        return null;
    }

    private Void doGetKeysFromMap(AccessoryKeysListener listener, PaymentAccessory accessory) throws Exception {
        delay.waitDelayShort();

        listener.onKeys(new AccessoryKeys());

        return null;
    }

    /**
     * Unlike the whitelist lookup, this waits for no delay and does not store the new options in
     * the provider configuration; it only hands them to the listener.
     */
    private Void doLookupProcessingOptions(ProcessingOptionsListener listener) throws Exception {
        ProcessingOptionsContainer pooc = this.processingOptionsFactory.createProcessingOptions(this.configuration);

        listener.onSuccess(this.whitelistHelper.getWhitelistAccessories(this.configuration.getWhitelistBehavior()), pooc);

        return null;
    }

    private Void doLookupWhitelisted(GenericOperationSuccessFailureListener listener) throws Exception {
        delay.waitDelayShort(Breakpoint.LOOKUP_WHITELISTED_ACCESSORIES);

        ProcessingOptionsContainer pooc = this.processingOptionsFactory.createProcessingOptions(this.configuration);
        this.providerConfiguration.setProcessingOptionsContainer(pooc);

        // Passes this provisioner as the operation source, matching the AccessoryOperations type
        // parameter of fetchWhitelistAccessories.
        listener.onOperationSuccess(this, this.whitelistHelper.getWhitelistAccessories(this.configuration.getWhitelistBehavior()));
        return null;
    }

    // public

    @Override
    public void fetchWhitelist(PaymentAccessory accessory, WhitelistListener listener) {

        // If the delay or a helper throws, the exception is held in the discarded Task and the
        // listener hears nothing.
        Task.callInBackground(() -> {
            return doProvision(accessory, listener);
        });
    }

    @Override
    public void fetchWhitelistRequirements(PaymentAccessory accessory, WhitelistRequirementsListener listener) {
        // Task.call normally runs the helper inline, so the helper, including its delay, usually
        // finishes before this method returns.
        Task.call(() -> {
            return doRequestConfiguration(listener, accessory);
        });
    }

    @Override
    public void fetchAccessoryKeys(PaymentAccessory accessory, AccessoryKeysListener listener) {
        Task.call(() -> {
            return doGetKeys(listener, accessory);
        });
    }

    @Override
    public void fetchAccessoryRequirements(PaymentAccessory accessory, AccessoryRequirementsListener listener) {
        Task.call(() -> {
            return doLoadRequirements(listener, accessory);
        });
    }

    @Override
    public void authenticate(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // Answers synchronously with the bytes of a fixed string and ignores the challenge.
        listener.onOperationSuccess(accessory, "foo".getBytes());
    }

    @Override
    public void checkWhitelistRequirements(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
            Task.call(() -> {
            return doGetRequirements(listener, accessory);
        });
    }

    @Override
    public void fetchProcessingOptions(ProcessingOptionsListener listener) {
        Task.callInBackground(() -> {
            return doLookupProcessingOptions(listener);
        });
    }

    @Override
    public void fetchWhitelistAccessories(GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> listener) {
        Task.callInBackground(() -> {
            return doLookupWhitelisted(listener);
        });
    }

    @Override
    public void pairAccessory(AbstractPaymentAccessory accessory, UpdateStates states, GenericOperationSuccessFailureListener<Void, Void> listener) {
        // Ignores the update states and reports success synchronously with null values.
        listener.onOperationSuccess(null, null);
    }

    @Override
    public void fetchAccessoryKeysFor(Map<String, Object> appConfiguration, PaymentAccessory accessory, AccessoryKeysListener listener) {
        Task.call(() -> {
            return doGetKeysFromMap(listener, accessory);
        });
    }

    @Override
    public void authenticateAccessory(PaymentAccessory accessory, AuthenticationChallenge challenge, GenericOperationSuccessFailureListener<Accessory, Void> listener) {
        listener.onOperationSuccess(accessory, null);
    }

    @Override
    public void fetchAccessoryResponse(PaymentAccessory accessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> listener) {
        // Answers synchronously with the bytes decoded from a fixed Base64 constant, whatever the
        // accessory.
        listener.onOperationSuccess(accessory, Helper.decodeBase64AsBytes("YW55IGNhcm5hbCBwbGVhc3=="));
    }
}
