/*
 * Turns a LocalConfigurationDto into a Configuration, and the result is an OfflineConfiguration.
 * Whitelist readers and processing options are converted by the injected DTOConversionHelper.
 * Merchant details, including their per-scheme acquirer IDs, are mapped field by field here. It
 * works in the opposite direction to ConfigurationToConfigurationDtoConverter.
 */
package io.mpos.shared.offline;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendConfigurationMerchantDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSchemeSerializer;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

import java.util.HashMap;
import java.util.Map;

public class ConfigurationDtoToConfigurationConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationDtoToConfigurationConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * Re-keys acquirer IDs from scheme strings to PaymentDetailsScheme values, and a null map
     * stays null. An entry whose key the serializer deserializes to null is dropped rather than
     * stored under a null key. Values, null ones included, are carried over unchanged.
     */
    private Map<PaymentDetailsScheme, String> createAcquirerIdentifiers(Map<String, String> acquirerIds) {
        if(acquirerIds == null) {
            return null;
        }
        Map<PaymentDetailsScheme, String> acquirerIdsResult = new HashMap<>();
        for (Map.Entry<String, String> entry : acquirerIds.entrySet()) {

            PaymentDetailsScheme paymentDetailsScheme = PaymentDetailsSchemeSerializer.getInstance().deserialize(entry.getKey());
            String acquirerId = entry.getValue();

            if (paymentDetailsScheme != null) {
                acquirerIdsResult.put(paymentDetailsScheme, acquirerId);
            }
        }
        return acquirerIdsResult;
    }

    public Configuration createConfiguration(LocalConfigurationDto dto) {
        // A new OfflineConfiguration is built on every call; dto must be non-null because its
        // getters are called without a check.
        AbstractConfiguration configuration = new OfflineConfiguration();

        configuration.setWhitelistAccessories(dtoConversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(dto.getWhitelistReaders()));
        configuration.setProcessingOptionsContainer(dtoConversionHelper.createProcessingOptionsFromProcessingOptionsDTO(dto.getProcessingOptions()));
        configuration.setMerchantDetails(createMerchantDetailsFromDto(dto.getMerchantDetails()));

        return configuration;
    }

    /**
     * Public so merchant details can be converted on their own. A null DTO yields null; otherwise
     * every field is copied as it is, and only the acquirer IDs are transformed.
     */
    public MerchantDetails createMerchantDetailsFromDto(BackendConfigurationMerchantDetailsDTO merchantDetailsDTO) {
        if(merchantDetailsDTO == null) {
            return null;
        }

        MerchantDetails merchantDetails = new MerchantDetails();
        merchantDetails.setPublicName(merchantDetailsDTO.getPublicName());
        merchantDetails.setAddress(merchantDetailsDTO.getAddress());
        merchantDetails.setZip(merchantDetailsDTO.getZip());
        merchantDetails.setCity(merchantDetailsDTO.getCity());
        merchantDetails.setCountry(merchantDetailsDTO.getCountry());
        merchantDetails.setContact(merchantDetailsDTO.getContact());
        merchantDetails.setAdditionalInformation(merchantDetailsDTO.getAdditionalInformation());
        merchantDetails.setAcquirerIdentifiers(createAcquirerIdentifiers(merchantDetailsDTO.getAcquirerIds()));
        return merchantDetails;
    }
}
