/*
 * Fetches the set of whitelisted accessories for the current merchant, first from a cache keyed by
 * merchant identifier and otherwise from a backend HTTP service. On a cache miss the calling
 * thread blocks on a latch until the service callback stores either the converted accessories or
 * the error in a shared result holder. A successful response also refills the cache and replaces
 * the configuration's processing options. Implementing Callable lets the blocking fetch be
 * submitted to an executor or background task.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class WhitelistAccessoriesFetcher implements Callable {
    private final DeviceInformation deviceInformation;
    private final ProviderOptions providerOptions;
    private final ServiceWrapper providerSettings;
    private final AbstractConfiguration configuration;
    private final WhitelistCache whitelistCache;
    private final ProviderModeUrls requestContext;

    /**
     * Shared by the cache-hit and network paths, so both convert the reader DTOs the same way.
     */
    private DTOConversionHelper conversionHelper = new DTOConversionHelper();

    // Synchronization members
    private CountDownLatch completionLatch = new CountDownLatch(1);
    /**
     * Written on the callback's thread and read after completionLatch.await(). The latch's
     * countDown/await pairing makes that write visible to the waiting thread. The first value
     * holds the accessories and the second the error.
     */
    private TwoValueHolder<Set<WhitelistAccessory>, MposError> whitelistResult;

    public WhitelistAccessoriesFetcher(DeviceInformation deviceInformation, ProviderOptions providerOptions, Configuration configuration, ProviderModeUrls requestContext, ServiceWrapper providerSettings, WhitelistCache whitelistCache) {
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.providerSettings = providerSettings;
        // Construction fails with ClassCastException if the configuration is not an
        // AbstractConfiguration. That type is needed for setProcessingOptionsContainer.
        this.configuration = (AbstractConfiguration) configuration;
        this.whitelistCache = whitelistCache;
        this.requestContext = requestContext;
    }

    public TwoValueHolder<Set<WhitelistAccessory>, MposError> fetchWhitelistAccessories() throws Exception {
        // The cache holds the raw reader DTO list, not converted accessories, so each hit converts
        // again. A null result means no entry for this merchant.
        List<BackendWhitelistReaderDTO> whitelistedReaders = (List<BackendWhitelistReaderDTO>) whitelistCache.get(providerOptions.getMerchantIdentifier());

        if (whitelistedReaders != null) {
            Set<WhitelistAccessory> accessories = conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistedReaders);
            // A cache hit returns without contacting the backend and leaves the processing options
            // unchanged.
            return new TwoValueHolder<Set<WhitelistAccessory>, MposError>(accessories, null);
        } else {
            WhitelistedAccessoriesService service = new WhitelistedAccessoriesService(deviceInformation, requestContext, this.providerOptions, providerSettings);
            service.getWhitelistedAccessories(new HttpServiceListener() {
                @Override
                public void onHTTPServiceFailure(final AbstractHttpService request, final MposError mposError) {
                    // The error is paired with a null accessory set, and counting down releases
                    // the waiting caller with this holder.
                    whitelistResult = new TwoValueHolder(null, mposError);
                    completionLatch.countDown();
                }

                @Override
                public void onHTTPServiceSuccess(final AbstractHttpService request, final Object response) {
                    handleWhitelistResponse((BackendWhitelistedAccessoriesServiceResponseDTO) response);
                }

                private void handleWhitelistResponse(final BackendWhitelistedAccessoriesServiceResponseDTO response) {
                    // Caches the raw reader list before conversion, so later calls for the same
                    // merchant take the cache path.
                    whitelistCache.put(providerOptions.getMerchantIdentifier(), response.getData().getWhitelistReaders());
                    ProcessingOptionsContainer processingOptionsContainer = conversionHelper.createProcessingOptionsFromProcessingOptionsDTO(response.getData().getProcessingOptions());
                    // Side effect of the network path only: the shared configuration's processing
                    // options are replaced by those in the response.
                    configuration.setProcessingOptionsContainer(processingOptionsContainer);

                    Set<WhitelistAccessory> accessories = conversionHelper.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(response.getData().getWhitelistReaders());
                    whitelistResult = new TwoValueHolder(accessories, null);

                    // Counting down after the result and configuration are set ensures the caller
                    // resumes only once both are in place.
                    completionLatch.countDown();
                }
            });

            //Block the caller until whitelist information is fetched
            completionLatch.await();

            // Reached only after a callback has counted down, so whitelistResult holds that
            // callback's outcome.
            return whitelistResult;
        }

    }

    @Override
    public Object call() throws Exception {
        // Returns the holder as a raw Object, so callers of call() must cast it back to
        // TwoValueHolder.
        return fetchWhitelistAccessories();
    }
}
