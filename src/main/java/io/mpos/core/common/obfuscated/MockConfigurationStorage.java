/*
 * Serves a configuration built on demand from a MockConfiguration instead of from stored data.
 * getConfiguration either fails with SDK_CONFIGURATION_MISSING or assembles a fresh
 * OfflineConfiguration from the accessory whitelist, the processing options and merchant details.
 * setConfiguration and deleteConfiguration only log and report success, so nothing passed in is
 * ever read back.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

public class MockConfigurationStorage implements ConfigurationStorage {

	private MockConfiguration mockConfiguration;
	private MockAccessoryWhitelist whitelistAccessories;
	private MockProcessingOptionsFactory processingOptions;

	public MockConfigurationStorage(MockConfiguration mockConfiguration, Provider provider) {
		this.mockConfiguration = mockConfiguration;
		this.whitelistAccessories = new MockAccessoryWhitelist(provider);
		this.processingOptions = new MockProcessingOptionsFactory();
	}

	/**
	 * A new configuration is assembled on every call, so accessories registered or connected in
	 * between appear in the next result.
	 */
	private Configuration createConfiguration() {
		MerchantDetailsFactory merchantDetailsFactory = new MerchantDetailsFactory();
		OfflineConfiguration configuration = new OfflineConfiguration();
		configuration.setWhitelistAccessories(whitelistAccessories.getWhitelistAccessories(mockConfiguration.getWhitelistBehavior()));
		configuration.setProcessingOptionsContainer(processingOptions.createProcessingOptions(mockConfiguration));
		configuration.setMerchantDetails(merchantDetailsFactory.createMerchantDetails());
		return configuration;
	}

	@Override
	public void getConfiguration(ResultCallback2<Configuration> callback) {
		Log.i("MockTxStorage", "getConfiguration");
		// Only PRESENT yields a configuration; every other behavior is reported through onFailure
		// as a missing configuration.
		if (mockConfiguration.getOfflineConfigurationBehavior() == MockConfiguration.OfflineConfigurationBehavior.PRESENT) {
			callback.onSuccess(createConfiguration());
		} else {
			callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "Mocked OfflineConfigurationBehavior.NOT_PRESENT"));
		}
	}

	@Override
	public void setConfiguration(Configuration configuration, ResultCallback2<Void> callback) {
		Log.i("MockTxStorage", "setConfiguration");
		// The given configuration is discarded; getConfiguration keeps building from the
		// MockConfiguration regardless.
		callback.onSuccess(null);
	}

	@Override
	public void deleteConfiguration(ResultCallback2<Void> callback) {
		Log.i("MockTxStorage", "deleteConfiguration");
		callback.onSuccess(null);
	}
}
