/*
 * Holds a locally kept configuration made of merchant details, processing options and a list of
 * whitelisted readers, with value-based equality over all three. Jackson skips JSON properties it
 * does not know when reading this type, so extra fields in stored data do not make deserialization
 * fail.
 */
package io.mpos.shared.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.mpos.shared.processors.payworks.services.offline.dto.BackendConfigurationMerchantDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendProcessingOptionsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

/**
 * Without ignoreUnknown, any extra JSON property would make Jackson throw an
 * UnrecognizedPropertyException while reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalConfigurationDto {

    private BackendConfigurationMerchantDetailsDTO merchantDetails;
    private BackendProcessingOptionsDTO processingOptions;
    private List<BackendWhitelistReaderDTO> whitelistReaders;

    /**
     * Two instances are equal only when they have exactly the same class and each field is equal
     * or both are null; list equality compares elements in order, so the same readers in another
     * order are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalConfigurationDto that = (LocalConfigurationDto) o;

        if (merchantDetails != null ? !merchantDetails.equals(that.merchantDetails) : that.merchantDetails != null)
            return false;
        if (processingOptions != null ? !processingOptions.equals(that.processingOptions) : that.processingOptions != null)
            return false;
        return whitelistReaders != null ? whitelistReaders.equals(that.whitelistReaders) : that.whitelistReaders == null;
    }

    public BackendConfigurationMerchantDetailsDTO getMerchantDetails() {
        return merchantDetails;
    }

    public BackendProcessingOptionsDTO getProcessingOptions() {
        return processingOptions;
    }

    public List<BackendWhitelistReaderDTO> getWhitelistReaders() {
        return whitelistReaders;
    }

    /**
     * Hashes the same three fields that equals compares, counting null as 0, so an instance with
     * every field null hashes to 0. With field hashes a, b and c the result is 31 * (31 * a + b) +
     * c, e.g. 1, 2 and 3 give 1026.
     */
    @Override
    public int hashCode() {
        int result = merchantDetails != null ? merchantDetails.hashCode() : 0;
        result = 31 * result + (processingOptions != null ? processingOptions.hashCode() : 0);
        result = 31 * result + (whitelistReaders != null ? whitelistReaders.hashCode() : 0);
        return result;
    }

    public void setMerchantDetails(BackendConfigurationMerchantDetailsDTO merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    public void setProcessingOptions(BackendProcessingOptionsDTO processingOptions) {
        this.processingOptions = processingOptions;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this object, its
     * equality and its hash.
     */
    public void setWhitelistReaders(List<BackendWhitelistReaderDTO> whitelistReaders) {
        this.whitelistReaders = whitelistReaders;
    }

    @Override
    public String toString() {
        return "LocalConfigurationDto{" +
                "merchantDetails=" + merchantDetails +
                ", processingOptions=" + processingOptions +
                ", whitelistReaders=" + whitelistReaders +
                '}';
    }
}
