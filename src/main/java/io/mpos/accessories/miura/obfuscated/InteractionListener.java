/*
 * Callback through which a response handler reports either an error or the result of a user
 * interaction.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface InteractionListener {
    void onError(ResponseHandler handler, MposError error);
    void onInteractionResult(ResponseHandler handler, InteractionResult result);
}
