/*
 * Mocks the accessory's system module. getConfiguration, getInformation and initialize answer
 * synchronously with fixed mock data. Restart and the three update calls run on a background
 * thread through bolts Task.callInBackground after a MockDelay wait. Each update first removes its
 * own component (CONFIGURATION, FIRMWARE or SOFTWARE) from the MockConfiguration update
 * requirement set before scheduling, so the removal is in place before the listener runs. Each
 * update then echoes the given requirement list back to its listener.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MockSystemModule extends AbstractSystemModule {

    /**
     * Mutated by the update methods, which remove entries from its update requirement components.
     */
    private final MockConfiguration configuration;
    private final MockDelay delay;

    public MockSystemModule(MockConfiguration configuration, PaymentAccessory paymentAccessory, MockDelay delay) {
        super(paymentAccessory);

        this.configuration = configuration;
        this.delay = delay;
    }

    // apply

    private Object doRestart(SystemRestartListener listener) throws Exception {
        delay.waitDelayShort();

        listener.success(mAccessory);

        return null;
    }

    /**
     * Uses the SET_CONFIGURATION breakpoint, while the other helpers wait with no breakpoint. The
     * requirement list is passed through unchanged.
     */
    private Object doSetConfiguration(SystemSetConfigurationListener listener, List whitelistAccessoryRequirements) throws Exception {
        delay.waitDelayShort(Breakpoint.SET_CONFIGURATION);

        listener.success(mAccessory, whitelistAccessoryRequirements, false);

        return null;
    }

    /**
     * Same steps as doSetSoftware. The raw List parameter takes the typed list from setFirmware
     * unchanged.
     */
    private Object doSetFirmware(SystemSetSoftwareListener listener, List whitelistAccessoryRequirements) throws Exception {
        delay.waitDelayShort();

        listener.success(mAccessory, whitelistAccessoryRequirements, false);

        return null;
    }

    private Object doSetSoftware(SystemSetSoftwareListener listener, List whitelistAccessoryRequirements) throws Exception {
        delay.waitDelayShort();

        listener.success(mAccessory, whitelistAccessoryRequirements, false);

        return null;
    }

    // public

    @Override
    public void getConfiguration(SystemGetConfigurationListener listener) {
        Set<ConfigurationItem> configurationItems = new HashSet<>();
        // A new set is built on each call with one fixed mock item, so listeners never share this
        // module's state through it.
        configurationItems.add(new ConfigurationItem("mock", "v1.mock", "#mock", ""));

        listener.success(mAccessory, configurationItems);
    }

    @Override
    public void getInformation(SystemGetInformationListener listener) {
        // Reports the accessory's own details but always types the accessory as
        // AccessoryType.MOCK.
        listener.success(mAccessory, mAccessory.getAccessoryDetails(), AccessoryType.MOCK);
    }

    @Override
    public void initialize(SystemInitializeListener listener) {
        listener.success(mAccessory);
    }

    @Override
    public void restart(SystemRestartListener listener) {
        // If the delay throws, the exception stays in the discarded Task and the listener is not
        // called.
        Task.callInBackground(() -> {
            return doRestart(listener);
        });
    }

    @Override
    public void setConfiguration(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetConfigurationListener listener) {
        // reset configuration requirement since update
        this.configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.CONFIGURATION);

        Task.callInBackground(() -> {
            return doSetConfiguration(listener, whitelistAccessoryRequirements);
        });
    }

    @Override
    public void setFirmware(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetSoftwareListener listener) {
        // reset firmware since update
        this.configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.FIRMWARE);

        // setFirmware and setSoftware both take a SystemSetSoftwareListener, so a listener cannot
        // tell which of the two triggered success.
        Task.callInBackground(() -> {
            return doSetFirmware(listener, whitelistAccessoryRequirements);
        });
    }

    @Override
    public void setSoftware(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, SystemSetSoftwareListener listener) {
        // reset software since update
        this.configuration.getUpdateRequirementComponents().remove(AccessoryUpdateRequirementComponent.SOFTWARE);

        Task.callInBackground(() -> {
            return doSetSoftware(listener, whitelistAccessoryRequirements);
        });
    }
}
