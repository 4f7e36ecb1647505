/*
 * Base payment accessory that holds state shared by concrete readers: module objects, feature and
 * requirement sets, encryption details, update requirement, whitelist entry, workflow interaction,
 * card-present flag and idle screen text. Most methods get or set these fields, and display
 * requests are forwarded to the display module. propagateAccessoryState stores a new state and
 * then posts it on the event bus. Subclasses supply the three update checks against a whitelist
 * accessory and assign the modules.
 */
package io.mpos.shared.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryStateChangedBusEvent;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {

    private static final String TAG = "AbstractPaymentAccessory";

    /**
     * This field is public and mutable. It starts as a set holding only NONE, and
     * getPaymentAccessoryFeatures returns this same set rather than a copy.
     */
    public EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.of(PaymentAccessoryFeatures.NONE);

    /**
     * Starts holding only NONE, so amountConfirmationRequired is false until AMOUNT_CONFIRMATION
     * is added.
     */
    public EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE);
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.NOT_SUPPORTED;
    protected DefaultAccessoryUpdateRequirement mUpdateRequirement;
    protected WhitelistAccessory mWhitelistAccessory;
    protected Set<ConfigurationItem> mCurrentConfiguration;

    /**
     * Stays UNKNOWN until setAccessoryState or propagateAccessoryState is called.
     */
    protected AccessoryState mState = AccessoryState.UNKNOWN;

    /**
     * Starts as a freshly constructed object, so getEncryptionDetails returns non-null until
     * setEncryptionDetails or a direct write replaces it.
     */
    public EncryptionDetails mEncryptionDetails = new EncryptionDetails();
    public boolean mCardPresent = false;

    private WorkflowInteraction mWorkflowInteraction;
    protected boolean mTypeProvidedByAccessory = false;

    /**
     * The constructors here do not assign the module fields. Each getter below returns whatever a
     * subclass stored, which is null if nothing was stored.
     */
    public AbstractDisplayModule displayModule;
    public AbstractStatusModule statusModule;
    public AbstractSystemModule systemModule;
    public AbstractSecurityModule securityModule;
    protected AbstractCardProcessingModule cardProcessingModule;
    protected AbstractInteractionModule interactionModule;
    protected AbstractLogModule logModule;
    protected boolean mShowIdleScreenTimerAfterCardRemoval;
    protected String[] mIdleScreenText;

    protected AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
    }

    protected AbstractPaymentAccessory(CommunicationModule communicationModule, Locale locale) {
        super(communicationModule, locale);
    }

    /**
     * Reads through getPaymentAccessoryRequirements, so a subclass that overrides that getter also
     * changes this answer.
     */
    public boolean amountConfirmationRequired() {
        return getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AMOUNT_CONFIRMATION);
    }

    /**
     * This is one of three abstract checks, along with firmwareUpdateRequired and
     * softwareUpdateRequired, that a subclass answers for the given whitelist accessory.
     */
    public abstract boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory);

    @Override
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        // Adapts the display module's DisplayIdleScreenListener to the caller's listener and drops
        // the accessory argument. displayModule must be set before this is called.
        displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                listener.success();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.failure(error);
            }
        });
    }

    @Override
    public void displayText(DisplayHtmlData data, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Sends only data.getText() to the display module, so both displayText overloads end in
        // the same call.
        displayModule.displayText(data.getText(), listener);
    }

    @Override
    public void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        displayModule.displayText(text, listener);
    }

    public abstract boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    @Override
    public AccessoryParameters getAccessoryParameters() {
        // Delegates to the inherited communication module instead of reading a field of this
        // class.
        return this.mCommunicationModule.getAccessoryParameters();
    }

    @Override
    public AbstractCardProcessingModule getCardProcessingModule() {
        return cardProcessingModule;
    }

    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        // Builds a new set on each call, so a caller that changes the result does not affect later
        // calls.
        return EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE, AccessoryUpdateRequirementComponent.SOFTWARE, AccessoryUpdateRequirementComponent.CONFIGURATION);
    }

    @Override
    public AbstractDisplayModule getDisplayModule() {
        return displayModule;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    public EncryptionKeyInjectionStrategy getEncryptionKeyInjectionStrategy() {
        return this.mEncryptionKeyInjectionStrategy;
    }

    @Override
    public String[] getIdleScreenText() {
        return mIdleScreenText;
    }

    @Override
    public AbstractInteractionModule getInteractionModule() {
        return interactionModule;
    }

    @Override
    public AbstractLogModule getLogModule() {
        return logModule;
    }

    @Override
    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        return mPaymentAccessoryFeatures;
    }

    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    @Override
    public AbstractSecurityModule getSecurityModule() {
        return securityModule;
    }

    @Override
    public AccessoryState getState() {
        return mState;
    }

    @Override
    public AbstractStatusModule getStatusModule() {
        return statusModule;
    }

    @Override
    public AbstractSystemModule getSystemModule() {
        return systemModule;
    }

    public DefaultAccessoryUpdateRequirement getUpdateRequirement() {
        return this.mUpdateRequirement;
    }

    @Override
    public WhitelistAccessory getWhitelistAccessory() {
        return mWhitelistAccessory;
    }

    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    @Override
    public boolean isLanguageSwitchSupported(Locale locale) {
        // Returns false for every locale; a subclass overrides it to report support.
        return false;
    }

    @Override
    public boolean isTypeProvidedByAccessory() {
        return mTypeProvidedByAccessory;
    }

    @Override
    public List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs() {
        // Returns an empty, unmodifiable list by default.
        return Collections.emptyList();
    }

    /**
     * Stores the state first and then posts an AccessoryStateChangedBusEvent through the
     * BusProvider singleton, so subscribers that call getState see the new value.
     * setAccessoryState alone changes the field without posting any event.
     */
    public void propagateAccessoryState(AccessoryState state) {
        setAccessoryState(state);
        BusProvider.getInstance().post(new AccessoryStateChangedBusEvent(this, state));
    }

    /**
     * Does nothing in this class; a subclass can override it to clear state kept between
     * transactions.
     */
    public void resetGlobalStateBeforeTransaction() {

    }

    public void setAccessoryState(AccessoryState accessoryState) {
        mState = accessoryState;
    }

    public void setCurrentConfiguration(Set<ConfigurationItem> currentConfiguration) {
        mCurrentConfiguration = currentConfiguration;
    }

    public void setEncryptionDetails(EncryptionDetails encryptionDetails) {
        mEncryptionDetails = encryptionDetails;
    }

    @Override
    public void setIdleScreenText(String[] text) {
        // Delegates with keepAliveEnabled false, so a null text yields the plain IDLE prompt.
        setIdleScreenText(text, false);
    }

    /**
     * A non-null array is stored as given, without copying. For null, the text comes from the
     * localization server: IDLE_KEEP_ALIVE when keepAliveEnabled is true, otherwise IDLE. It uses
     * the accessory's locale and is centered to the display module's line width, so the display
     * module must be set before null is passed.
     */
    public void setIdleScreenText(String[] text, boolean keepAliveEnabled) {
        if (text != null) {
            mIdleScreenText = text;
        } else {
            LocalizationPrompt localizationPrompt = keepAliveEnabled ? LocalizationPrompt.IDLE_KEEP_ALIVE : LocalizationPrompt.IDLE;
            LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(localizationPrompt).locale(getLocale()).
                    lineWidth(getDisplayModule().getLineWidth()).build();
            mIdleScreenText = LocalizationServer.getInstance().getCenteredLocalizationArray(promptParameters);
        }
    }

    @Override
    public void setType(AccessoryType accessoryType) {
        // Writes the inherited mAccessoryType field directly; mTypeProvidedByAccessory is left
        // unchanged.
        mAccessoryType = accessoryType;
    }

    public void setUpdateRequirement(DefaultAccessoryUpdateRequirement fileRequirement) {
        mUpdateRequirement = fileRequirement;
    }

    @Override
    public void setWhitelistAccessory(WhitelistAccessory whitelistAccessory) {
        this.mWhitelistAccessory = whitelistAccessory;
    }

    @Override
    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        this.mWorkflowInteraction = workflowInteraction;
    }

    @Override
    public void showIdleScreenTimerAfterCardRemoval(boolean enabled) {
        // Only stores the flag; nothing in this class reads it.
        mShowIdleScreenTimerAfterCardRemoval = enabled;
    }

    public abstract boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    public static interface Builder {
        /**
         * Factory that creates a concrete accessory for a given communication module.
         */
        AbstractPaymentAccessory build(CommunicationModule module);
    }

}
