/*
 * Declares asynchronous load, save and delete of a single Configuration, each reporting its
 * outcome only through the given callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.configuration.Configuration;

@Deprecated
public interface ConfigurationStorage {

	void getConfiguration(ResultCallback2<Configuration> callback);

	void setConfiguration(Configuration configuration, ResultCallback2<Void> callback);

	void deleteConfiguration(ResultCallback2<Void> callback);


}
