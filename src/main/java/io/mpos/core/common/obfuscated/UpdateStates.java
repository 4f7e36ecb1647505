/*
 * Groups the progress of one accessory update: encryption, firmware, software and configuration.
 * Every field starts as null, so all four must be set before anything reads them. The update
 * workflow sets them in startUpdate and fills in the parts as steps complete.
 */
package io.mpos.core.common.obfuscated;

public class UpdateStates {

    private EncryptionState encryptionState;
    private ComponentState firmwareState;

    private ComponentState softwareState;
    private ComponentState configurationState;

    public EncryptionState getEncryptionState() {
        return encryptionState;
    }

    public void setFirmwareState(ComponentState firmwareState) {
        this.firmwareState = firmwareState;
    }

    public void setEncryptionState(EncryptionState encryptionState) {
        this.encryptionState = encryptionState;
    }

    public ComponentState getFirmwareState() {
        return firmwareState;
    }

    public void setSoftwareState(ComponentState softwareState) {
        this.softwareState = softwareState;
    }

    public ComponentState getSoftwareState() {
        return softwareState;
    }

    public void setConfigurationState(ComponentState configurationState) {
        this.configurationState = configurationState;
    }

    public ComponentState getConfigurationState() {
        return configurationState;
    }
}
