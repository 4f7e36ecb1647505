package io.mpos.shared.accessories.modules.listener;

import io.mpos.core.common.obfuscated.ContactlessLimit;

/**
 * Callback in case the accessory operation could be successfully performed or was not, with Upgrade.
 * success >> if the operation was successful
 * cancel >> if the operation was canceled
 * upgrade >> if the operation requires an upgrade
 * failure >> if the operation did not complete successfully
 */
public interface GenericOperationSuccessCancelUpgradeFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D> {
    /**
     * Carries the contactless limit the operation would need, in place of a success result.
     */
    void onOperationUpgrade(O object, ContactlessLimit requiredContactlessLimit);
}
