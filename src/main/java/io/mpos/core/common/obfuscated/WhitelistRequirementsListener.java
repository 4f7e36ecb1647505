/*
 * Receives the list of whitelist requirements on success, or the error that kept them from being
 * fetched.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface WhitelistRequirementsListener {
    void onRequirements(final List<WhitelistAccessoryRequirement> requirementList);
    void onError(final MposError accessoryConnectionError);
}
