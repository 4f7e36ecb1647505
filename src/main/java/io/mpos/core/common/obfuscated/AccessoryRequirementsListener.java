/*
 * Receives either the list of whitelist requirements for an accessory or the error that stopped
 * them from being fetched.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

public interface AccessoryRequirementsListener {
    void onRequirements(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirementList);

    void onError(MposError accessoryConnectionError);
}
