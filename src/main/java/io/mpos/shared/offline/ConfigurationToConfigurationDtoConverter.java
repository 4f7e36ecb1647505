/*
 * Converts an in-memory Configuration into a LocalConfigurationDto built from the backend DTO
 * types. createConfigurationDto is the entry point: it maps the merchant details, each whitelisted
 * accessory and the processing options container through private builders, and sets a DTO section
 * only when its source is present. Enum and scheme values become strings through the shared
 * serializers or DTOConversionHelper, and any value whose string form is null is dropped from maps
 * and lists. Hash digests held as hex are re-encoded with Helper.encodeBase64 on the way out.
 */
package io.mpos.shared.offline;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.offline.dto.LocalConfigurationDto;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendConfigurationMerchantDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryFileDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderRequiredEntitiesDTO;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.AccessoryTypeSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSourceSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.ProcessingOptionsSerializers;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.WhitelistAccessorySerializers;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationToConfigurationDtoConverter {

    private final DTOConversionHelper dtoConversionHelper;

    public ConfigurationToConfigurationDtoConverter(DTOConversionHelper dtoConversionHelper) {
        this.dtoConversionHelper = dtoConversionHelper;
    }

    /**
     * Keys the options by the serialized PaymentDetailsSource string, and the input map must be
     * non-null. A source that the serializer maps to null is skipped, so its entry disappears from
     * the DTO instead of causing a failure.
     */
    private Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> createBackendProcessingOptionsMapDto(Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions) {
        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> dtoMap = new HashMap<>();
        for (Map.Entry<PaymentDetailsSource, ProcessingOptions> entry : sourceSpecificOptions.entrySet()) {

            String serializedSource = PaymentDetailsSourceSerializer.getInstance().serialize(entry.getKey());

            if (serializedSource != null) {
                BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO dtoScheme = createBackendProcessingOptionsSchemeDto(entry.getValue());
                dtoMap.put(serializedSource, dtoScheme);
            }
        }
        return dtoMap;
    }

    /**
     * Flattens one ProcessingOptions into a scheme DTO with a nested fallback DTO. Status and CVM
     * go through their serializers, while the no-CVM limit, the co-branding flag and the fallback
     * retry count are copied as they are.
     */
    private BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO createBackendProcessingOptionsSchemeDto(ProcessingOptions processingOptions) {
        BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO dto = new BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO();
        dto.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getStatus()));
        dto.setCvm(ProcessingOptionsSerializers.getCVMSerializer().serialize(processingOptions.getCvm()));
        dto.setNoCvmLimit(processingOptions.getNoCvmLimit());
        dto.setIsCoBrandingSupported(processingOptions.isCoBrandingSupported());

        // A fallback DTO is created and attached on every call, whatever the fallback fields hold.
        BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO fallbackDto = new BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeFallbackDTO();
        fallbackDto.setStatus(ProcessingOptionsSerializers.getStatusSerializer().serialize(processingOptions.getFallbackStatus()));
        fallbackDto.setRequiredRetries(processingOptions.getFallbackRequiredRetries());

        dto.setFallback(fallbackDto);
        return dto;
    }

    /**
     * Mirrors the acquirer-ID re-keying done on load, and a null map stays null. A scheme for
     * which createPaymentDetailsSchemeString returns null is left out, and its ID is discarded
     * with it.
     */
    private Map<String, String> createMerchantAcquirerIds(Map<PaymentDetailsScheme, String> acquirerIdentifiers) {
        if(acquirerIdentifiers == null) {
            return null;
        }
        Map<String, String> acquirerIds = new HashMap<>();
        for (Map.Entry<PaymentDetailsScheme, String> entry : acquirerIdentifiers.entrySet()) {

            String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String acquirerId = entry.getValue();

            if (scheme != null) {
                acquirerIds.put(scheme, acquirerId);
            }
        }
        return acquirerIds;
    }

    private BackendConfigurationMerchantDetailsDTO createMerchantDetailsDto(MerchantDetails merchantDetails) {
        if(merchantDetails == null) {
            return null;
        }
        BackendConfigurationMerchantDetailsDTO dto = new BackendConfigurationMerchantDetailsDTO();
        dto.setPublicName(merchantDetails.getPublicName());
        dto.setAddress(merchantDetails.getAddress());
        dto.setZip(merchantDetails.getZip());
        dto.setCity(merchantDetails.getCity());
        dto.setCountry(merchantDetails.getCountry());
        dto.setContact(merchantDetails.getContact());
        dto.setAdditionalInformation(merchantDetails.getAdditionalInformation());
        dto.setAcquirerIds(createMerchantAcquirerIds(merchantDetails.getAcquirerIdentifiers()));
        return dto;
    }

    /**
     * Builds the four DTO sections independently. Each section is set only when its container
     * getter returns non-null, so absent parts stay unset in the DTO rather than becoming empty
     * collections.
     */
    private BackendProcessingOptionsDTO createProcessingOptionsDto(ProcessingOptionsContainer processingOptionsContainer) {
        BackendProcessingOptionsDTO dto = new BackendProcessingOptionsDTO();

        {
            Map<PaymentDetailsSource, ProcessingOptions> sourceSpecificOptions = processingOptionsContainer.getSourceSpecificOptions();
            if (sourceSpecificOptions != null) {
                Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> dtoMap = createBackendProcessingOptionsMapDto(sourceSpecificOptions);
                // Options that depend only on the source become the DTO defaults.
                dto.setDefaults(dtoMap);
            }
        }

        {
            Map<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> sourceAndSchemeSpecificOptions = processingOptionsContainer.getSourceAndSchemeSpecificOptions();

            if (sourceAndSchemeSpecificOptions != null) {
                Map<String, Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO>> schemesMap = new HashMap<>();

                // Builds a two-level map: the outer key is the scheme string, and each inner map
                // is built the same way as the defaults. For example, options for one scheme
                // across two sources yield one outer entry holding two inner entries.
                for (Map.Entry<PaymentDetailsScheme, Map<PaymentDetailsSource, ProcessingOptions>> entry : sourceAndSchemeSpecificOptions.entrySet()) {
                    String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
                    if(scheme != null) {
                        Map<String, BackendProcessingOptionsDTO.BackendProcessingOptionsSchemeDTO> dtoMap = createBackendProcessingOptionsMapDto(entry.getValue());
                        schemesMap.put(scheme, dtoMap);
                    }
                }

                // The schemes map is set even if every scheme was dropped, which gives an empty
                // map rather than an unset section.
                dto.setSchemes(schemesMap);
            }
        }

        {
            EnumSet<ProcessingOptions.Feature> features = processingOptionsContainer.getFeatures();
            if (features != null) {

                List<String> featuresDto = new ArrayList<>();

                // EnumSet iterates in enum declaration order, so the feature list follows that
                // order; features the serializer returns null for are dropped.
                for (ProcessingOptions.Feature feature : features) {
                    String featureString = ProcessingOptionsSerializers.getFeatureSerializer().serialize(feature);
                    if (featureString != null) {
                        featuresDto.add(featureString);
                    }
                }

                dto.setFeatures(featuresDto);
            }
        }

        {
            if (processingOptionsContainer.getAccessoryBehaviors() != null) {
                // Not implemented at the moment
                dto.setBehavior(new ArrayList<String>());
            }
        }

        return dto;
    }

    /**
     * Writes each encryption as its enum constant name, in EnumSet declaration order. The set must
     * be non-null, and the caller checks this first.
     */
    private List<String> createRequiredEncryptions(EnumSet<WhitelistAccessory.RequiredEncryption> requiredEncryption) {
        List<String> encryptionNames = new ArrayList<>();
        for(WhitelistAccessory.RequiredEncryption encryption : requiredEncryption) {
            encryptionNames.add(encryption.name());
        }
        return encryptionNames;
    }

    /**
     * Applies the same scheme re-keying as the acquirer IDs but without a null guard, so callers
     * must pass a non-null map.
     */
    private Map<String, String> createTerminalIds(Map<PaymentDetailsScheme, String> terminalIds) {
        Map<String, String> terminalIdDtos = new HashMap<>();

        for(Map.Entry<PaymentDetailsScheme, String> entry : terminalIds.entrySet()) {
            String scheme = dtoConversionHelper.createPaymentDetailsSchemeString(entry.getKey());
            String terminalId = entry.getValue();

            if (scheme != null) {
                terminalIdDtos.put(scheme, terminalId);
            }
        }

        return terminalIdDtos;
    }

    /**
     * Maps one accessory to a reader DTO made of a details part and a requirements map. The
     * requirements map is set even when empty, while each optional detail field is set only when
     * its source value is non-null.
     */
    private BackendWhitelistReaderDTO createWhitelistReaderDto(WhitelistAccessory whitelistAccessory) {
        BackendWhitelistReaderDTO dto = new BackendWhitelistReaderDTO();
        dto.setIdentifier(whitelistAccessory.getIdentifier());
        dto.setModel(AccessoryTypeSerializer.getInstance().serialize(whitelistAccessory.getType()));
        dto.setStatus(whitelistAccessory.getStatus());

        BackendWhitelistReaderDetailsDTO detailsDto = new BackendWhitelistReaderDetailsDTO();
        detailsDto.setSerialNo(whitelistAccessory.getSerialNumber());

        // The counter is stored in its toString() form, and a null counter leaves the field unset.
        if(whitelistAccessory.getTransactionCounter() != null) {
            detailsDto.setTransactionCounter(whitelistAccessory.getTransactionCounter().toString());
        }

        Map<String, BackendWhitelistReaderRequiredEntitiesDTO> requirements = new HashMap<>();

        {
            // A requirement group is written only when both the requirement list and the current
            // version exist. The keys software, firmware and configuration name the three groups,
            // so an accessory with only firmware data yields a map with a single firmware entry.
            if (whitelistAccessory.getRequiredSoftware() != null && whitelistAccessory.getSoftwareVersion() != null) {
                requirements.put("software", createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getSoftwareVersion(), whitelistAccessory.getRequiredSoftware()));
            }
        }

        {
            if (whitelistAccessory.getRequiredFirmware() != null && whitelistAccessory.getFirmwareVersion() != null) {
                requirements.put("firmware", createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getFirmwareVersion(), whitelistAccessory.getRequiredFirmware()));
            }
        }

        {
            if (whitelistAccessory.getRequiredConfiguration() != null && whitelistAccessory.getConfigurationVersion() != null) {
                requirements.put("configuration", createWhitelistReaderRequirementEntitiesDto(whitelistAccessory.getConfigurationVersion(), whitelistAccessory.getRequiredConfiguration()));
            }
        }

        {
            // Encryption status, required encryption and terminal IDs go into the details part,
            // not the requirements map, and each is left unset when its source is null.
            if(whitelistAccessory.getEncryptionStatus() != null) {
                detailsDto.setEncryptionStatus(WhitelistAccessorySerializers.getEncryptionStatusSerializer().serialize(whitelistAccessory.getEncryptionStatus()));
            }
        }

        {
            if (whitelistAccessory.getRequiredEncryption() != null) {
                detailsDto.setRequiredEncryption(createRequiredEncryptions(whitelistAccessory.getRequiredEncryption()));
            }
        }

        {
            if(whitelistAccessory.getTerminalIds() != null) {
                detailsDto.setTerminalIds(createTerminalIds(whitelistAccessory.getTerminalIds()));
            }
        }

        dto.setDetails(detailsDto);
        dto.setRequirements(requirements);
        return dto;
    }

    /**
     * Builds one requirement group: the current version plus a map of required files keyed by
     * requirement name. Two requirements with the same name collapse to the last one, because
     * HashMap put replaces the earlier value.
     */
    private BackendWhitelistReaderRequiredEntitiesDTO createWhitelistReaderRequirementEntitiesDto(String version,
                                                                                                  List<WhitelistAccessoryRequirement> requirements) {
        BackendWhitelistReaderRequiredEntitiesDTO requirementEntitiesDto = new BackendWhitelistReaderRequiredEntitiesDTO();
        requirementEntitiesDto.setVersion(version);

        Map<String, BackendAccessoryFileDTO> fileDtos = new HashMap<>();
        for(WhitelistAccessoryRequirement requirement : requirements) {
            String name = requirement.getName();

            BackendAccessoryFileDTO fileDto = new BackendAccessoryFileDTO();
            fileDto.setVersion(requirement.getVersion());

            // Digests are held as hex strings and parsed to bytes before being passed to
            // Helper.encodeBase64, so the DTO carries the encoded form rather than the hex text.
            if(requirement.getMd5() != null) {
                byte[] md5 = ByteHelper.fromHexString(requirement.getMd5());
                fileDto.setMd5(Helper.encodeBase64(md5));
            }

            if(requirement.getSha256() != null) {
                byte[] sha256 = ByteHelper.fromHexString(requirement.getSha256());
                fileDto.setSha256(Helper.encodeBase64(sha256));
            }

            // Data is copied unchanged, while the signature is already a byte array and is encoded
            // directly without hex parsing.
            if(requirement.getData() != null) {
                fileDto.setData(requirement.getData());
            }

            if(requirement.getSignature() != null) {
                fileDto.setSignature(Helper.encodeBase64(requirement.getSignature()));
            }

            fileDtos.put(name, fileDto);
        }
        requirementEntitiesDto.setFiles(fileDtos);
        return requirementEntitiesDto;
    }

    /**
     * Public entry point, and configuration must be non-null. Each section is filled only when
     * present, so a Configuration with no merchant details, no accessories and no processing
     * options yields a LocalConfigurationDto with none of these sections set.
     */
    public LocalConfigurationDto createConfigurationDto(Configuration configuration) {
        LocalConfigurationDto dto = new LocalConfigurationDto();

        {
            MerchantDetails merchantDetails = configuration.getMerchantDetails();

            if (merchantDetails != null) {
                dto.setMerchantDetails(createMerchantDetailsDto(merchantDetails));
            }
        }

        {
            Set<WhitelistAccessory> accessories = configuration.getWhitelistAccessories();

            // An empty accessory set is treated like a missing one and leaves the whitelist reader
            // list unset rather than writing an empty list.
            if (accessories != null && !accessories.isEmpty()) {

                List<BackendWhitelistReaderDTO> whitelistReaderDTOs = new ArrayList<>();

                // The reader list follows the Set's iteration order, which depends on the Set
                // implementation the configuration returns.
                for(WhitelistAccessory whitelistAccessory : accessories) {
                    whitelistReaderDTOs.add(createWhitelistReaderDto(whitelistAccessory));
                }

                dto.setWhitelistReaders(whitelistReaderDTOs);
            }
        }

        {
            ProcessingOptionsContainer processingOptionsContainer = configuration.getProcessingOptionsContainer();

            if (processingOptionsContainer != null) {
                BackendProcessingOptionsDTO processingOptionsDTO = createProcessingOptionsDto(processingOptionsContainer);
                dto.setProcessingOptions(processingOptionsDTO);
            }
        }

        return dto;
    }
}
