/*
 * Receives session completion, an error, or an informational command, title and message.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface SessionCallback {
	void onComplete();
	void onError(MposError error);
	void onInfo(String command, String title, String message); 
}
