package io.mpos.shared.paymentdetails;

import io.mpos.accessories.components.interaction.CardData;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.moto.MotoType;
import io.mpos.shared.transactions.DefaultAvsDetails;

/**
 * Wrapper class for PaymentDetails that deals with manual input specifics.
 * 
 * It provides details setters and getters. Do not use directly in your code
 * since data content is not guaranteed to be stable. Use PaymentDetails methods to access information instead.
 * 
 *
 */
public class PaymentDetailsManualInputWrapper {

    // keys
    public static final String KEY_CARD_DATA = "card_data_payment_details_wrapper";
    public static final String KEY_AVS_DATA = "avs_data_details_wrapper_scheme";

    // Object that gets wrapped
    private final DefaultPaymentDetails wrappedDetails;

    /**
     * The constructor.
     * 
     * @param details the object to wrap
     */
    public PaymentDetailsManualInputWrapper(DefaultPaymentDetails details) {
        // Unlike the other wrappers, a null argument is accepted here and only fails with
        // NullPointerException on first access.
        this.wrappedDetails = details;
    }

    public DefaultAvsDetails getAvsDetails() {
        DefaultAvsDetails details =  (DefaultAvsDetails) wrappedDetails.getData().get(KEY_AVS_DATA);
        return details;
    }

    public DefaultCardData getCardData() {
        DefaultCardData details = (DefaultCardData) wrappedDetails.getData().get(KEY_CARD_DATA);
        return details;
    }
    
    /**
     * Returns the protected account number for the payment using protected card data.
     * 
     * @return the masked account number
     */
    public String getMaskedAccountNumber() {
        DefaultCardData cardData = getCardData();
        if (cardData != null) {
            return cardData.getMaskedPan();
        }
        else {
            return null;
        }
    }

    public MotoType getOrderType() {
        return wrappedDetails.getMotoType();
    }

    /**
     * Returns the security code (all the digits comprising it) from the card used in the transaction.
     * 
     * @return the security code used in the transaction
     */
    public String getSecurityCode() {
        // Uses the magstripe wrapper's key, so both wrappers read and write the same security
        // code.
        String address = (String) wrappedDetails.getData().get(PaymentDetailsMagstripeWrapper.KEY_SECURITY_CODE_CARD_DATA);

        return address;
    }

    /**
     * Valid means both SRED and KSN are present and non-empty; other card fields are not checked.
     */
    public boolean isCardDataValid() {

        CardData cardData = getCardData();

        if (cardData != null && cardData.getSred() != null && cardData.getKsn() != null &&
                !cardData.getSred().isEmpty()&&!cardData.getKsn().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Non-null values from the other wrapper overwrite ours; the order type is not merged.
     */
    public void mergeWithPaymentsManualWrapper(PaymentDetailsManualInputWrapper details)
    {
    	if(details==null)
    	{
    		return;
    	}
    	if(details.getCardData()!=null)
    	{
    		setCardData(details.getCardData());
    	}
    	if(details.getAvsDetails()!=null )
    	{
    		setAvsDetails(details.getAvsDetails());
    	}
    	if(details.getSecurityCode()!=null )
    	{
    		setSecurityCode(details.getSecurityCode());
    	}
    }

    public void setAvsDetails(DefaultAvsDetails details) {
        wrappedDetails.getData().put(KEY_AVS_DATA, details);
    }

    public void setCardData(DefaultCardData data) {
        wrappedDetails.getData().put(KEY_CARD_DATA, data);
    }

    public void setOrderType(MotoType orderType) {
        wrappedDetails.setMotoType(orderType);
    }

    /**
     * Sets the security code (all the digits comprising it) from the card used in the transaction.
     * 
     * @param securityCode the security code used in the transaction
     */
    public void setSecurityCode(String securityCode) {
        wrappedDetails.getData().put(PaymentDetailsMagstripeWrapper.KEY_SECURITY_CODE_CARD_DATA, securityCode);
    }

}
