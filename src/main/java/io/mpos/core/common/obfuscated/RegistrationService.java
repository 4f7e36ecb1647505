/*
 * Registers a new transaction session for the merchant and identifies the card reader in a request
 * header. registerTransaction stores the listener, the accessory details and the reader's serial
 * number in instance fields, converts the parameters into a registration DTO wrapped under a
 * "transaction" key, and posts it. getHeaderFields adds a Reader-Agent header from the stored
 * accessory details, which registerTransaction sets before posting.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.HashMap;
import java.util.Map;

public class RegistrationService extends PayworksBaseService {

    private DTOConversionHelper conversionHelper;
    private AccessoryDetails accessoryDetails;
    /**
     * Read once from ProviderOptions in the constructor and passed to every registration DTO this
     * instance builds.
     */
    private ProviderMode providerMode;

    public RegistrationService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls,
                               ProviderOptions providerOptions, final ServiceWrapper wrapper, DTOConversionHelper conversionHelper) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.conversionHelper = conversionHelper;
        this.providerMode = providerOptions.getProviderMode();
    }

    public void registerTransaction(TransactionParameters parameters, AccessoryDetails accessoryDetails, final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.accessoryDetails = accessoryDetails;
        // accessoryDetails must not be null, since its serial number is read right away.
        this.connectedAccessorySerialNumber = accessoryDetails.getSerialNumber();

        setEndPoint(String.format("merchants/%s/transactionSessions", getMerchantIdentifier()));
        BackendTransactionRegistrationDTO requestPayload = this.conversionHelper.createTransactionRegistrationDTOFromTransactionParameters(this.providerMode, parameters, accessoryDetails);
        Map<String, Object> properties = new HashMap<>();
        // The posted body is a one-entry map whose "transaction" key holds the DTO, not the DTO
        // itself.
        properties.put("transaction", requestPayload);
        postJson(createServiceUrl(), properties, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        // Starts from the parent's header map and puts Reader-Agent into that same map, so the
        // parent's headers are kept.
        Map<String, String> headerFields = super.getHeaderFields();
        String readerAgentHeaderValue = AccessoryDetailsFormatter.INSTANCE.format(accessoryDetails);
        headerFields.put("Reader-Agent", readerAgentHeaderValue);
        return headerFields;
    }
}
