/*
 * Receives a handler's text result, its error or its completion, each paired with that handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface CommandCallback {

	void onResult(ResponseHandler handler, String message);
	void onError(ResponseHandler handler, MposError error);
	void onDone(ResponseHandler handler);
}
