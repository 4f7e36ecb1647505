package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

import java.util.Map;

/**
 * Base for services that authenticate as the merchant. The identifier and secret are read once
 * from ProviderOptions at construction, so later changes to those options do not reach an existing
 * instance.
 */
public abstract class PayworksBaseService extends ApiService {

	private String mMerchantIdentifier;
	private String mMerchantSecretKey;
	
	/**
	 * Instantiates a new base service.
	 *
	 * @param deviceInformation
	 *            the device information
	 * @param providerModeUrls
	 *            the provider mode urls
	 * @param providerOptions
	 *            the provider options
	 * @param serviceWrapper
	 * 			  the service wrapper
	 */
	public PayworksBaseService(DeviceInformation deviceInformation,
			ProviderModeUrls providerModeUrls, ProviderOptions providerOptions, ServiceWrapper serviceWrapper) {
		// Only the provider mode goes to the parent; the credentials stay in this class.
		super(deviceInformation, providerModeUrls, providerOptions.getProviderMode(), serviceWrapper);

		// Read once here; a null identifier or secret ends up as the text "null" in the header,
		// because string concatenation writes null that way.
		mMerchantIdentifier = providerOptions.getMerchantIdentifier();
		mMerchantSecretKey = providerOptions.getMerchantSecretKey();
	}

	@Override
	protected Map<String, String> getHeaderFields() {
		// Starts from the parent's headers and adds Authorization, replacing any Authorization
		// entry the parent already set.
		Map<String, String> headerFields = super.getHeaderFields();
		// Merchant credentials are sent with every request
		headerFields.put("Authorization",
				"payworks-merchantIdentifier merchantIdentifier="
						+ mMerchantIdentifier + ",merchantSecretKey="
						+ mMerchantSecretKey);

		// The parent's map is changed in place and returned, so it has to be one the parent lets
		// callers modify.
		return headerFields;
	}
	
	/**
	 * Returns the identifier captured at construction; the secret key has no getter.
	 */
	public String getMerchantIdentifier() {
		return mMerchantIdentifier;
	}
}
