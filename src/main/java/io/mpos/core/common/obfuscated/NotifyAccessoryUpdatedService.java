/*
 * Reports a reader's current update state by posting a JSON payload to
 * readers/{accessoryIdentifier}/updates. The constructor converts the firmware, software,
 * configuration and encryption states from UpdateStates into DTOs once and keeps the finished
 * payload. sendUpdate installs the listener and posts that payload, expecting a
 * BackendDataStatusResponseDTO in reply.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDataStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendNotifyAccessoryWasUpdatedServicePayloadDTO;

public class NotifyAccessoryUpdatedService extends PayworksBaseService {
    /**
     * Built once in the constructor. Repeated sendUpdate calls resend the same snapshot even if
     * the reader's state has changed since.
     */
    private final BackendNotifyAccessoryWasUpdatedServicePayloadDTO payload;

    public NotifyAccessoryUpdatedService(DeviceInformation deviceInformation, ProviderModeUrls config, ProviderOptions providerOptions, ServiceWrapper serviceWrapper,String accessoryIdentifier, UpdateStates updateStates) {
        super(deviceInformation, config, providerOptions, serviceWrapper);
        // The identifier is placed into the path exactly as given, with no encoding applied here.
        setEndPoint("readers/" + accessoryIdentifier + "/updates");

        DTOConversionHelper dtoConversionHelper = new DTOConversionHelper();

        // The three component states go through the same converter method, while encryption uses
        // its own DTO type.
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO firmwareState = dtoConversionHelper.createComponentInformationDTOFromComponentInformation(updateStates.getFirmwareState());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO softwareState = dtoConversionHelper.createComponentInformationDTOFromComponentInformation(updateStates.getSoftwareState());
        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.ComponentInformationDTO configurationState = dtoConversionHelper.createComponentInformationDTOFromComponentInformation(updateStates.getConfigurationState());

        BackendNotifyAccessoryWasUpdatedServicePayloadDTO.EncryptionInformationDTO encryptionState = dtoConversionHelper.createEncryptionInformationDTOFromEncryptionInformation(updateStates.getEncryptionState());

        // The constructor takes encryption first, then firmware, software and configuration. This
        // differs from the order in which the states are converted above.
        payload = new BackendNotifyAccessoryWasUpdatedServicePayloadDTO(encryptionState, firmwareState, softwareState, configurationState);

        // The inherited accessoryIdentifier field is set only after the endpoint has already been
        // built from the parameter.
        this.accessoryIdentifier = accessoryIdentifier;
    }

    public void sendUpdate(HttpServiceListener httpServiceListener)
    {
        // The listener is set before postJson so the base class has a target for the result.
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), payload, BackendDataStatusResponseDTO.class);
    }


}
