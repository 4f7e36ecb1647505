/*
 * Holds the provider mode, merchant identifier, merchant secret key and supported actions that a
 * subclass passes to the constructor, and returns them unchanged through the ProviderOptions
 * getters. toString prints the secret key's length instead of its value.
 */
package io.mpos.shared.provider;

import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

public abstract class AbstractProviderOptions implements ProviderOptions {

    protected ProviderMode mProviderMode;
    /**
     * The constructor always replaces this empty default. It stores the caller's EnumSet by
     * reference, so later changes to that set show through getSupportedActions.
     */
    protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
    protected String mMerchantSecretKey;
    protected String mMerchantIdentifier;

    protected AbstractProviderOptions(ProviderMode mode, String merchantIdentifier, String merchantSecretKey, EnumSet<TransactionAction> supportedActions){
    	mProviderMode = mode;
    	mSupportedActions = supportedActions;
    	mMerchantSecretKey = merchantSecretKey;
    	mMerchantIdentifier = merchantIdentifier;
    }

	@Override
	public String getMerchantIdentifier() {
		return mMerchantIdentifier;
	}

	@Override
	public String getMerchantSecretKey() {
		return mMerchantSecretKey;
	}

	@Override
	public ProviderMode getProviderMode() {
		return mProviderMode;
	}

	@Override
	public EnumSet<TransactionAction> getSupportedActions() {
		return mSupportedActions;
	}

    @Override
    public String toString() {
        // Calls length() on the secret key, so toString throws NullPointerException if the options
        // were built with a null key; a 32-character key prints as "32 characters".
        return "AbstractProviderOptions{" +
                "mProviderMode=" + mProviderMode +
                ", mSupportedActions=" + mSupportedActions +
                ", mMerchantSecretKey=" + mMerchantSecretKey.length() + " characters" +
                ", mMerchantIdentifier='" + mMerchantIdentifier + '\'' +
                '}';
    }
}
