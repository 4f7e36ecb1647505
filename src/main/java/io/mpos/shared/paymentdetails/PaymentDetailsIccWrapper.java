package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationPrimaryAccountNumberSequenceNumber;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionSequenceCounter;

import java.util.Arrays;

/**
 * Wrapper class for PaymentDetails that deals with ICC specifics.
 * 
 * It provides ICC specific setters and getters. Do not use directly in your code
 * since data content is not guaranteed to be stable. Use PaymentDetails methods to access information instead.
 *
 */
public class PaymentDetailsIccWrapper {

	// keys
	private static final String KEY_ICC_INFORMATION = "icc_payment_details_wrapper_icc_information";
	
	private static final String KEY_AID = "icc_payment_details_wrapper_aid";
	private static final String KEY_AID_NAME = "icc_payment_details_wrapper_aidname";
	private static final String KEY_ARPC = "icc_payment_details_wrapper_arpc";
	private static final String KEY_ARQC = "icc_payment_details_wrapper_arqc";
	private static final String KEY_TC = "icc_payment_details_wrapper_tc";
	private static final String KEY_AAC = "icc_payment_details_wrapper_aac";

	// Object that gets wrapped
	DefaultPaymentDetails wrappedDetails;

	/**
	 * The constructor.
	 * 
	 * @param paymentDetails the object to wrap
	 */
    public PaymentDetailsIccWrapper(PaymentDetails paymentDetails) {
        // A PaymentDetails that is not a DefaultPaymentDetails fails here with ClassCastException,
        // before the null check runs; a null argument passes the cast and is rejected by the other
        // constructor.
        this((DefaultPaymentDetails)paymentDetails);
    }

    /**
     * The constructor.
     * 
     * @param details the object to wrap
     */
    public PaymentDetailsIccWrapper(DefaultPaymentDetails details) {
        super();
        if (details == null) {
            throw new IllegalArgumentException("wrappedDetails must not be null");
        }
        this.wrappedDetails = details;
    }
    
    /**
     * Expects the expiration date as YYMM...; for "2712" this returns "12". A missing or shorter
     * value gives null rather than an exception.
     */
    public String getApplicationExpiryDateMonth() {
        if (getIccInformation() == null ||
                getIccInformation().getExpirationDate() == null ||
                getIccInformation().getExpirationDate().length() < 4) {
            return null;
        }
        String monthString = getIccInformation().getExpirationDate().substring(2, 4);
        return monthString;
    }

    /**
     * For "2712" this returns "2027"; the century is always taken as 20.
     */
    public String getApplicationExpiryDateYear() {
        if (getIccInformation() == null ||
                getIccInformation().getExpirationDate() == null ||
                getIccInformation().getExpirationDate().length() < 4) {
            return null;
        }
        String yearString = getIccInformation().getExpirationDate().substring(0, 2);
        yearString = "20" + yearString;
        return yearString;
    }

	/**
	 * Returns the raw application identifier (AID) that was used for the transaction.
	 * 
	 * @return an application identifier (AID)
	 */
    public byte[] getApplicationIdentifier() {
        byte[] aid = (byte[]) wrappedDetails.getData().get(KEY_AID);
        return aid;
    }
    
    /**
     * Returns the application name assigned to the application identifier (AID).
     * 
     * @return label name of the application
     */
    public String getApplicationName() {
    	String name = (String)wrappedDetails.getData().get(KEY_AID_NAME);
    	return name;
    }

    /**
     * Read from the ARQC data only, so a sequence number present only in TC or AAC data is not
     * found. Returns null when no ARQC is stored or the tag is absent.
     */
    public String getCardSequenceNumber() {
    	TlvObject[] tlvs = getDataArqc();
    	PrimitiveTlv found = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationPrimaryAccountNumberSequenceNumber.TAG_BYTES, tlvs);
    	if(found == null){
    		return null;
    	}
    	TagApplicationPrimaryAccountNumberSequenceNumber tlv = TagApplicationPrimaryAccountNumberSequenceNumber.wrap(found);
    	// Concatenation turns a null value into the string "null" instead of returning null.
    	return ""+tlv.getValueAsString();
    }

	/**
	 * Returns the raw application authorization cryptogram (AAC) data that was used for the transaction.
	 * 
	 * @return an application authorization cryptogram (AAC) 
	 */
    public TlvObject[] getDataAac() {
        TlvObject[] aac = (TlvObject[]) wrappedDetails.getData().get(KEY_AAC);
        return aac;
    }

	/**
	 * Returns the raw authorization response cryptogram (ARPC).
	 * 
	 * @return an authorization response cryptogram (ARPC)
	 */
    public TlvObject[] getDataArpc() {
        TlvObject[] arpc = (TlvObject[]) wrappedDetails.getData().get(KEY_ARPC);
        return arpc;
    }

	/**
	 * Returns the raw authorization request cryptogram (ARQC) data.
	 * 
	 * @return an authorization request cryptogram (ARQC)
	 */
    public TlvObject[] getDataArqc() {
        TlvObject[] arqc = (TlvObject[]) wrappedDetails.getData().get(KEY_ARQC);
        return arqc;
    }

	/**
	 * Returns the raw transaction certificate (TC) data.
	 * 
	 * @return a transaction certificate (TC)
	 */
    public TlvObject[] getDataTc() {
        TlvObject[] tc = (TlvObject[]) wrappedDetails.getData().get(KEY_TC);
        return tc;
    }
    
    /**
     * Returns the ICC information relevant to the payment.
     * 
     * @return ICC information
     */
    public IccInformation getIccInformation() {
        IccInformation icc = (IccInformation) wrappedDetails.getData().get(KEY_ICC_INFORMATION);
        return icc;
    }
    
	/**
	 * Unlike getCardSequenceNumber, the value is returned as is and can be null.
	 */
	public String getTransactionSequenceNumber() {
		TlvObject[] tlvs = getDataArqc();
		PrimitiveTlv found = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionSequenceCounter.TAG_BYTES, tlvs);
		if(found==null) {
			return null;
		}
		TagTransactionSequenceCounter tlv = TagTransactionSequenceCounter.wrap(found);
		return tlv.getValueAsString();
	}

	/**
	 * Matches only top-level entries of the ARQC array by tag bytes; a TVR nested inside a
	 * constructed TLV is not seen.
	 */
	public boolean isTVRPresentInARQC(){
    	TlvObject[] tlvs = getDataArqc();
    	if(tlvs == null){
    		return false;
    	}
    	for(TlvObject tlv : tlvs){
    		if(Arrays.equals(tlv.getTagBytes(), TagTerminalVerificationResults.TAG_BYTES)){
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * Fields set in the other wrapper overwrite ours; fields it leaves null keep our values. The
	 * application name is never merged.
	 */
	public void mergeWithPaymentDetailsICCWrapper(PaymentDetailsIccWrapper wrapper) {
		if (wrapper == null) {
    		return;
    	}

    	if (wrapper.getApplicationIdentifier() != null) {
    		setApplicationIdentifier(wrapper.getApplicationIdentifier());
    	}
    	if (wrapper.getDataAac() != null) {
    		setDataAac(wrapper.getDataAac());
    	}
    	if (wrapper.getDataArpc() != null) {
    		setDataArpc(wrapper.getDataArpc());
    	}
    	if (wrapper.getDataArqc() != null) {
    		setDataArqc(wrapper.getDataArqc());
    	}
    	if (wrapper.getDataTc() != null) {
    		setDataTc(wrapper.getDataTc());
    	}

    	if (wrapper.getIccInformation() != null) {
    		if (getIccInformation() == null) {
    			setIccInformation(wrapper.getIccInformation());
    		}
    		else {
    			// Existing ICC information is merged in place rather than replaced, so fields it
    			// holds that the other lacks survive.
    			getIccInformation().mergeWithIccInformation(wrapper.getIccInformation());
    		}
    	}
	}

    /**
     * Sets the raw application identifier (AID) that was used for the transaction.
     * 
     * @param aid the application identifier (AID)
     */
    public void setApplicationIdentifier(byte[] aid) {
        // The array is stored by reference, so later changes by the caller show through the
        // getter.
        this.wrappedDetails.getData().put(KEY_AID, aid);
    }
    
    /**
     * Identifies the application name assigned to the application identifier (AID).
     * 
     * @param name label name of the application
     */
    public void setApplicationName(String name) {
    	this.wrappedDetails.getData().put(KEY_AID_NAME, name);
    }

    /**
     * Sets the raw application authorization cryptogram (AAC) data that was used for the transaction.
     * 
     * @param aac the application authorization cryptogram (AAC) 
     */
    public void setDataAac(TlvObject[] aac) {
        this.wrappedDetails.getData().put(KEY_AAC, aac);
    }

    /**
     * Sets the raw authorization response cryptogram (ARPC).
     * 
     * @param arpc the authorization response cryptogram (ARPC)
     */
    public void setDataArpc(TlvObject[] arpc) {
        this.wrappedDetails.getData().put(KEY_ARPC, arpc);
    }

    /**
     * Sets the raw authorization request cryptogram (ARQC) data.
     * 
     * @param arqc the authorization request cryptogram (ARQC)
     */
    public void setDataArqc(TlvObject[] arqc) {
        this.wrappedDetails.getData().put(KEY_ARQC, arqc);
    }

    /**
     * Sets the raw transaction certificate (TC) data.
     * 
     * @param tc the transaction certificate
     */
    public void setDataTc(TlvObject[] tc) {
        this.wrappedDetails.getData().put(KEY_TC, tc);
    }

    /**
     * Sets the ICC information relevant to the payment.
     * 
     * @param information ICC information
     */
    public void setIccInformation(IccInformation information) {
        this.wrappedDetails.getData().put(KEY_ICC_INFORMATION, information); 
    }


}
