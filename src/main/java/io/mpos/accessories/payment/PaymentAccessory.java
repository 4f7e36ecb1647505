package io.mpos.accessories.payment;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractDisplayModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Accessory with payment capabilities, exposing one module per concern (interaction, card
 * processing, security, status, system, log, display) plus display, state, whitelist and workflow
 * hooks.
 */
public interface PaymentAccessory extends Accessory {

    /**
     * Gets the user interaction module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractInteractionModule}
     */
    AbstractInteractionModule getInteractionModule();

    /**
     * Gets the card processing module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractCardProcessingModule}
     */
    AbstractCardProcessingModule getCardProcessingModule();

    /**
     * Gets the device security module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractSecurityModule}
     */
    AbstractSecurityModule getSecurityModule();

    /**
     * Gets the status module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractStatusModule}
     */
    AbstractStatusModule getStatusModule();

    /**
     * Gets the device module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractSystemModule}
     */
    AbstractSystemModule getSystemModule();

    /**
     * Gets the log module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractLogModule}
     */
    AbstractLogModule getLogModule();

    /**
     * Gets the display module associated with the {@link Accessory}.
     *
     * @return {@link io.mpos.shared.accessories.modules.AbstractDisplayModule}
     */
    AbstractDisplayModule getDisplayModule();

    /**
     * Gets the {@link PaymentAccessoryFeatures} of the {@link PaymentAccessory}.
     *
     * @return {@link EnumSet} of {@link PaymentAccessoryFeatures}
     */
    EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures();

    /**
     * Shows the Merchant Idle Screen.
     *
     * @param listener      {@link PaymentAccessoryDisplayActionListener}
     */
    @Deprecated
    void displayIdleScreen(PaymentAccessoryDisplayActionListener listener);

    /**
     * Displays an html page.
     *
     * @param listener      {@link GenericOperationSuccessFailureListener}
     */
    void displayText(DisplayHtmlData displayData, GenericOperationSuccessFailureListener<Accessory, String[]> listener);

    /**
     * Shows a message on the {@link PaymentAccessory}
     *
     * @param strings            message to feed the screen
     * @param displayActionListener      {@link GenericOperationSuccessFailureListener}
     */
    void displayText(String[] strings, GenericOperationSuccessFailureListener<Accessory, String[]> displayActionListener);

    /**
     * Kept for compatibility alongside the state reported through the Accessory contract.
     */
    @Deprecated
    AccessoryState getState();

    /**
     * Tells whether the accessory reports its own type; when false the type is assigned from
     * outside through setType.
     */
    boolean isTypeProvidedByAccessory();

    void setType(AccessoryType accessoryType);

    void setWhitelistAccessory(WhitelistAccessory whitelistAccessory);

    WhitelistAccessory getWhitelistAccessory();

    boolean isCardPresent();

    String[] getIdleScreenText();

    void setIdleScreenText(String[] text);

    /**
     * Controls whether an idle screen timer is started once a card is removed from the accessory.
     */
    void showIdleScreenTimerAfterCardRemoval(boolean shouldShow);

    /**
     * Lets callers check a locale before trying to switch the accessory's display language.
     */
    boolean isLanguageSwitchSupported(Locale locale);

    /**
     * Resets the modules.
     */
    void resetModules();

	/**
	 * Attaches the workflow interaction that getWorkflowInteraction returns to callers.
	 */
	void setWorkflowInteraction(WorkflowInteraction workflowInteraction);
	
	WorkflowInteraction getWorkflowInteraction();
	
	/**
	 * Each byte array is one response code that the accessory handles natively for strong customer
	 * authentication; an empty list means none are handled natively.
	 */
	List<byte[]> nativelySupportedStrongCustomerAuthenticationARCs();
}
