/*
 * Stands in for a payment accessory whose behavior is driven by a MockConfiguration. The
 * constructor builds mock modules and components that share the same configuration and delay
 * objects, and fixes the device details, battery and base features. Connecting and disconnecting
 * go through the given communication module, with this accessory as its delegate. Update checks,
 * encryption details, extra features and component lookup read the configuration on every call.
 * The display calls can be made to hang, or else they report to an optional listener after the
 * base class runs.
 */
package io.mpos.shared.mock;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.core.common.obfuscated.MockBarcodeScanner;
import io.mpos.core.common.obfuscated.MockCardReader;
import io.mpos.core.common.obfuscated.MockInteractionComponent;
import io.mpos.core.common.obfuscated.MotoComponentWrapper;
import io.mpos.core.common.obfuscated.MockPrinterComponent;
import io.mpos.core.common.obfuscated.MockTippingComponent;
import io.mpos.core.common.obfuscated.MockCardProcessingModule;
import io.mpos.core.common.obfuscated.MockNotificationDisplayModule;
import io.mpos.core.common.obfuscated.MockInteractionModule;
import io.mpos.core.common.obfuscated.MockLogModule;
import io.mpos.core.common.obfuscated.MockSecurityModule;
import io.mpos.core.common.obfuscated.MockStatusModule;
import io.mpos.core.common.obfuscated.MockSystemModule;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

public class MockPaymentAccessory extends AbstractPaymentAccessory implements CommunicationDelegate {

    private static final String TAG = "MockPaymentAccessory";

    /**
     * Most checks query this live, so later changes take effect. The card-present flag is the
     * exception: it is derived once in the constructor.
     */
    private final MockConfiguration mockConfiguration;

    /**
     * Each component is created once, so repeated lookups of the same type return the same
     * instance.
     */
    private final MockPrinterComponent mockPrinterAccessoryComponent;
    private final MockBarcodeScanner barcodeAccessoryComponent;
    private final MockTippingComponent mockTippingAccessoryComponent;
    private final MockInteractionComponent mockInteractionComponent;
    private final MotoComponentWrapper mockMotoComponent;
    private final MockCardReader mockCardComponent;

    /**
     * Stays null unless set, in which case the display methods skip the notification.
     */
    private MockPaymentAccessoryListener mockPaymentAccessoryListener;

    public MockPaymentAccessory(MockConfiguration mockConfiguration, CommunicationModule communicationModule, MockDelay mockDelay, DelayConfig delayConfig) {
        super(communicationModule);

        this.mockConfiguration = mockConfiguration;

        mockPrinterAccessoryComponent = new MockPrinterComponent(mockConfiguration, mockDelay);
        mockTippingAccessoryComponent = new MockTippingComponent(mockConfiguration, delayConfig.getMockDelayLong());
        mockInteractionComponent = new MockInteractionComponent(mockConfiguration, mockDelay);
        // Wraps the same interaction component that is returned for INTERACTION, so both lookups
        // drive one underlying instance.
        mockMotoComponent = new MotoComponentWrapper(mockInteractionComponent);
        mockCardComponent = new MockCardReader(mockConfiguration, mockDelay);

        // The battery values are fixed: charging at 75 and never changed by this class.
        mAccessoryBatteryState = AccessoryBatteryState.CHARGING;
        mBatteryLevel = 75;

        // Modules receive this accessory so they can act on or call back into it. The card
        // processing and system modules also get the delay to pace their mock responses.
        cardProcessingModule = new MockCardProcessingModule(mockConfiguration, this, mockDelay);
        displayModule = new MockNotificationDisplayModule(this);
        interactionModule = new MockInteractionModule(mockConfiguration, this);
        logModule = new MockLogModule(this);
        securityModule = new MockSecurityModule(mockConfiguration, this);
        statusModule = new MockStatusModule(this);
       systemModule = new MockSystemModule (mockConfiguration, this, mockDelay);

        mAccessoryType = AccessoryType.MOCK;
        mAccessoryFamily = AccessoryFamily.MOCK;

        barcodeAccessoryComponent = new MockBarcodeScanner(mockConfiguration, mockDelay, delayConfig);
        mAccessoryDetails = new DefaultAccessoryDetails("999999999", "mock-os", "mock-sw", AccessoryType.MIURA_SHUTTLE.name());
        ((DefaultAccessoryDetails)mAccessoryDetails).setAccessoryType(AccessoryType.MOCK);
        // EnumSet.of gives a mutable set, which addAccessoryFeature later extends.
        mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.MAGNETIC_STRIPE, PaymentAccessoryFeatures.ICC, PaymentAccessoryFeatures.EMV_KERNEL, PaymentAccessoryFeatures.SRED_ENCRYPTION,
                PaymentAccessoryFeatures.PIN_ENCRYPTION, PaymentAccessoryFeatures.KEYPAD, PaymentAccessoryFeatures.DISPLAY, PaymentAccessoryFeatures.ONLINE_TRANSACTIONS,
                PaymentAccessoryFeatures.OFFLINE_PIN, PaymentAccessoryFeatures.REFUND);
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_GENERATION;

        // The card counts as present for every source except MAGSTRIPE, decided only at
        // construction.
        if (mockConfiguration.getPaymentAccessorySource() == MockConfiguration.PaymentAccessorySource.MAGSTRIPE) {
            mCardPresent = false;
        } else {
            mCardPresent = true;
        }

        // getEncryptionDetails below builds its own result per call from the configuration rather
        // than returning this value.
        mEncryptionDetails = new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
    }

    @Override
    protected void startConnection(SuccessFailureListener successFailureListener) {
        // Passes this accessory as the communication delegate, so onIncomingData and
        // connectionStateChanged are the callbacks it receives.
        mCommunicationModule.connect(this, successFailureListener);
    }

    @Override
    protected void endConnection(SuccessFailureListener successFailureListener) {
        mCommunicationModule.disconnect(successFailureListener);
    }

    @Override
    protected void handleQueuedData() {
    }

    @Override
    public boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // The whitelist argument is ignored. The result is true only when updates are required and
        // FIRMWARE is listed. For example, behavior UPDATE_AVAILABLE_AND_REQUIRED with components
        // {CONFIGURATION} gives false here but true in configurationUpdateRequired.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.FIRMWARE);
        }
        return false;
    }

    @Override
    public boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // Same rule as the firmware check, keyed on CONFIGURATION.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.CONFIGURATION);
        }
        return false;
    }

    @Override
    public boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        // Same rule as the firmware check, keyed on SOFTWARE.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED) {
            return mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SOFTWARE);
        }
        return false;
    }

    @Override
    public void displayIdleScreen(PaymentAccessoryDisplayActionListener actionListener) {
        // The cast requires the configuration to be a DefaultMockConfiguration. When stuck,
        // neither the base display nor any listener runs, so the action listener is never called.
        if (((DefaultMockConfiguration) mockConfiguration).isAccessoryGetsStuckDuringDisplay()) {
            return;
        }
        super.displayIdleScreen(actionListener);

        if (mockPaymentAccessoryListener != null) {
            // Notified only after the base class has handled the display request.
            mockPaymentAccessoryListener.onIdleDisplayed();
        }
    }

    @Override
    public void displayText(String[] texts, GenericOperationSuccessFailureListener<Accessory, String[]> operationSuccessFailureListener) {
        // As in displayIdleScreen, a stuck accessory returns before anything runs, so the
        // operation listener never hears back.
        if (((DefaultMockConfiguration) mockConfiguration).isAccessoryGetsStuckDuringDisplay()) {
            return;
        }
        super.displayText(texts, operationSuccessFailureListener);

        if (mockPaymentAccessoryListener != null) {
            // Receives the same array that was passed to the base display call.
            mockPaymentAccessoryListener.onTextDisplayed(texts);
        }
    }

    @Override
    public void resetModules() {
    }

    @Override
    public void onIncomingData(byte[] data) {
        ByteHelper.toHexString(data);
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState accessoryConnectionState) {
        String message = "Connection state changed: " + String.valueOf(accessoryConnectionState);
    }

    @Override
    public EncryptionDetails getEncryptionDetails() {
        // Only a required update that lists SECURITY reports all three states as NOT_INITIALIZED.
        // Every other case, including other required components, reports all READY. A new object
        // is returned each call.
        if (mockConfiguration.getUpdateBehavior() == MockConfiguration.AccessoryUpdateBehavior.UPDATE_AVAILABLE_AND_REQUIRED &&
                mockConfiguration.getUpdateRequirementComponents().contains(AccessoryUpdateRequirementComponent.SECURITY)) {
            return new EncryptionDetails(EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED, EncryptionDetailsState.NOT_INITIALIZED);
        } else {
            return new EncryptionDetails(EncryptionDetailsState.READY, EncryptionDetailsState.READY, EncryptionDetailsState.READY);
        }
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        // A type missing from the configured supported set yields null even when a mock instance
        // exists for it.
        if (!mockConfiguration.getSupportedAccessoryComponentTypes().contains(accessoryComponentType)) {
            return null;
        }

        switch (accessoryComponentType) {
            case PRINTER:
                return mockPrinterAccessoryComponent;
            case TIPPING:
                return mockTippingAccessoryComponent;
            case INTERACTION:
                return mockInteractionComponent;
            case MOTO:
                return mockMotoComponent;
            case CARD:
                return mockCardComponent;
            case BARCODE_SCANNER:
                return barcodeAccessoryComponent;
            // Types with no mock component also yield null.
            default:
                return null;
        }
    }

    public void setMockPaymentAccessoryListener(MockPaymentAccessoryListener mockPaymentAccessoryListener) {
        this.mockPaymentAccessoryListener = mockPaymentAccessoryListener;
    }

    public MockPaymentAccessoryListener getMockPaymentAccessoryListener() {
        return mockPaymentAccessoryListener;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        // Builds a fresh set on each call, so callers changing the result do not affect the
        // accessory.
        EnumSet<PaymentAccessoryFeatures> features = EnumSet.noneOf(PaymentAccessoryFeatures.class);

        // Configured extras map to features. For example, extras {NFC, SCA} add NFC and
        // SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO before the base features are merged in.
        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.NFC)) {
            features.add(PaymentAccessoryFeatures.NFC);
        }
        if (mockConfiguration.getPaymentAccessoryExtraFeatures().contains(MockConfiguration.PaymentAccessoryExtraFeature.SCA)) {
            features.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO);
        }

        // Unites the extras with whatever the base class reports.
        features.addAll(super.getPaymentAccessoryFeatures());
        return features;
    }

    public void addAccessoryFeature(PaymentAccessoryFeatures feature) {
        // Extends the set built in the constructor rather than the per-call result of
        // getPaymentAccessoryFeatures.
        mPaymentAccessoryFeatures.add(feature);
    }

    /**
     * Callback for observing the display calls that reach the base class. It is invoked on the
     * thread that made the display call.
     */
    public interface MockPaymentAccessoryListener {
        void onIdleDisplayed();

        void onTextDisplayed(String[] strings);
    }
}
