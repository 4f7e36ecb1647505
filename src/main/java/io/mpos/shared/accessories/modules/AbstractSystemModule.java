/*
 * Base for an accessory's system module; subclasses implement each operation, which returns
 * nothing and reports through its listener. The three install methods each take a list of
 * whitelist requirements, and their success callbacks say whether the change is delayed.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Set-up, information, restart and update of the accessory itself.
 */
public abstract class AbstractSystemModule extends AbstractModule {

    public AbstractSystemModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    public abstract void getConfiguration(SystemGetConfigurationListener listener);

    public abstract void getInformation(SystemGetInformationListener listener);

    public abstract void initialize(SystemInitializeListener listener);

    public abstract void restart(SystemRestartListener listener);

    /**
     * Success hands back the requirement list and a delayed flag; failure gives only the error.
     */
    public abstract void setConfiguration(List<WhitelistAccessoryRequirement> configurationRequirements, SystemSetConfigurationListener listener);

    /**
     * Shares SystemSetSoftwareListener with setSoftware, so the callback type alone does not tell
     * which of the two ran.
     */
    public abstract void setFirmware(List<WhitelistAccessoryRequirement> firmwareRequirements, SystemSetSoftwareListener listener);

    public abstract void setSoftware(List<WhitelistAccessoryRequirement> softwareRequirements, SystemSetSoftwareListener listener);
}
