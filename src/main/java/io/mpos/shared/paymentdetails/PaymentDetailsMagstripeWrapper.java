package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;

/**
 * Wrapper class for PaymentDetails that deals with Magstripe specifics.
 * 
 * It provides Magstripe specific setters and getters. Do not use directly in your code
 * since data content is not guaranteed to be stable. Use PaymentDetails methods to access information instead.
 * 
 *
 */
public class PaymentDetailsMagstripeWrapper {

	// keys
    public static final String KEY_SECURITY_CODE_CARD_DATA = "security_code_card_data_payment_details_wrapper";
	/**
	 * Keys share the map of the wrapped details with other wrappers, so they must stay distinct
	 * from theirs.
	 */
	private static final String KEY_MAGSTRIPE_SCHEME = "magstripe_payment_details_wrapper_scheme";
	private static final String KEY_MAGSTRIPE_MAGSTRIPE = "magstripe_payment_details_wrapper_magstripe";

	// Object that gets wrapped
	DefaultPaymentDetails wrappedDetails;

	/**
	 * The constructor.
	 * 
	 * @param paymentDetails the object to wrap
	 */
    public PaymentDetailsMagstripeWrapper(PaymentDetails paymentDetails) {
        this((DefaultPaymentDetails)paymentDetails);
    }

    /**
     * The constructor.
     * 
     * @param details the object to wrap
     */
    public PaymentDetailsMagstripeWrapper(DefaultPaymentDetails details) {
        super();
        if (details == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }
        this.wrappedDetails = details;
    }
    
	/**
	 * Returns the raw magstripe data
	 * 
	 * @return the raw magstripe data
	 */
    public MagstripeInformation getMagstripeInformation() {
        MagstripeInformation magstripe = (MagstripeInformation) wrappedDetails.getData().get(KEY_MAGSTRIPE_MAGSTRIPE);
        return magstripe;
    }
    
    /**
     * Returns the scheme name of the card (i.e. "V PAY" in case of V PAY cards)
     * @return Scheme's name. Can be null in case the scheme could not be defined
     */
    public String getSchemeName() {
    	String scheme = (String)wrappedDetails.getData().get(KEY_MAGSTRIPE_SCHEME);
    	return scheme;
    }

	/**
	 * Returns the security code (all the digits comprising it) from the card used in the transaction.
	 * 
	 * @return the security code used in the transaction
	 */
    public String getSecurityCode() {
        String securityCode = (String)wrappedDetails.getData().get(KEY_SECURITY_CODE_CARD_DATA);
        return securityCode;
    }


	/**
	 * Other values overwrite ours only when non-null; existing magstripe information is merged in
	 * place rather than replaced.
	 */
	public void mergeWithPaymentDetailsMagstripeWrapper(PaymentDetailsMagstripeWrapper wrapper) {
		if (wrapper == null) {
    		return;
    	}

    	if (wrapper.getSchemeName() != null) {
    		setSchemeName(wrapper.getSchemeName());
    	}

    	if (wrapper.getMagstripeInformation() != null) {
    		if (getMagstripeInformation() == null) {
    			setMagstripeInformation(wrapper.getMagstripeInformation());
    		}
    		else {
    			getMagstripeInformation().mergeWithMagstripeInformation(wrapper.getMagstripeInformation());
    		}
    	}

    	// The security code shares its key with the manual input wrapper, so merging here also
    	// changes what that wrapper reads.
    	if (wrapper.getSecurityCode() != null) {
    		setSecurityCode(wrapper.getSecurityCode());
    	}
	}

	/**
	 * Sets the raw magstripe data.
	 * 
	 * @param magstripe the raw magstripe data
	 */
    public void setMagstripeInformation(MagstripeInformation magstripe) {
        this.wrappedDetails.getData().put(KEY_MAGSTRIPE_MAGSTRIPE, magstripe);
    }
    
    /**
     * Sets the scheme name of the card (i.e. "V PAY" in case of V PAY cards)
     * 
     * @param schemeName Scheme's name
     */
    public void setSchemeName(String schemeName) {
    	this.wrappedDetails.getData().put(KEY_MAGSTRIPE_SCHEME, schemeName);
    }

	/**
	 * Sets the security code (all the digits comprising it) from the card used in the transaction.
	 * 
	 * @param securityCode the security code used in the transaction
	 */
    public void setSecurityCode(String securityCode) {
        this.wrappedDetails.getData().put(KEY_SECURITY_CODE_CARD_DATA, securityCode);
    }

}
