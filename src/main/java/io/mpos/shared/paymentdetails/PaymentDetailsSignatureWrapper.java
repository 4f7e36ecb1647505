package io.mpos.shared.paymentdetails;

/**
 * Wrapper class for PaymentDetails that deals with signature specifics.
 * 
 * It provides signature specific setters and getters. Do not use directly in your code
 * since data content is not guaranteed to be stable. Use PaymentDetails methods to access information instead.
 * 
 *
 */
public class PaymentDetailsSignatureWrapper {

    public final static String KEY_SIGNATURE = "signature_payment_details_wrapper_signature";
    public final static String KEY_SIGNATURE_TYPE = "signature_payment_details_wrapper_type";

    DefaultPaymentDetails wrappedDetails;

    public PaymentDetailsSignatureWrapper(DefaultPaymentDetails details) {
        super();
        if (details == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }
        this.wrappedDetails = details;
    }

    public byte[] getSignature() {
        byte[] signature = (byte[]) wrappedDetails.getData().get(KEY_SIGNATURE);
        return signature;
    }

    /**
     * A stored string that is not a constant name makes valueOf throw IllegalArgumentException.
     */
    public SignatureType getType() {
        String type = (String) wrappedDetails.getData().get(KEY_SIGNATURE_TYPE);
        if (type != null) {
            return SignatureType.valueOf(type);
        } else {
            return SignatureType.UNKNOWN;
        }
    }
    
    
    public enum SignatureType  {
    	UNKNOWN,
    	DIGITAL,
    	ON_RECEIPT
    }
    
    public void mergeWithPaymentDetailsSignatureWrapper(PaymentDetailsSignatureWrapper wrapper) {
    	if(wrapper == null) {
    		return;
    	}
    	// UNKNOWN is also what an absent type reads as, so it never overwrites a type already set.
    	if(wrapper.getType()!=null && wrapper.getType() != SignatureType.UNKNOWN) {
    		setType(wrapper.getType());
    	}
    	if(wrapper.getSignature() != null) {
    		setSignature(wrapper.getSignature());
    	}
    }

    public void setSignature(byte[] signature) {
        wrappedDetails.getData().put(KEY_SIGNATURE, signature);
    }
    
    public void setType(SignatureType type) {
        // Stored as the constant name so getType can restore it with valueOf; a null type throws
        // NullPointerException.
        wrappedDetails.getData().put(KEY_SIGNATURE_TYPE, type.toString());
    }

}
