/*
 * Receives either an error or a string-to-string data map, each tagged with the handler that
 * produced it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

import java.util.Map;

public interface DataCallback {
	void onError(ResponseHandler responseHandler, MposError error);

	void onData(ResponseHandler responseHandler, Map<String, String> data);
}
