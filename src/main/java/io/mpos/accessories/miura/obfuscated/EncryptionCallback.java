/*
 * Receives errors, or an encryption change given as old and new EncryptionDetailsState, each with
 * its handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

public interface EncryptionCallback {

	void onError(ResponseHandler handler, MposError error);

	void onEncryptionChanged(ResponseHandler responseHandler, EncryptionDetailsState oldState, EncryptionDetailsState newState);

}
