/*
 * Refunds an earlier transaction by posting a small map of optional fields to its refunds path,
 * with the API version chosen by the caller per request. refundTransaction stores the listener and
 * version, appends the receipt query string from construction time, and adds amount, currency,
 * custom identifier and subject only when they are present.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.HashMap;
import java.util.Map;

public class RefundService extends PayworksBaseService {

    private ReceiptParameters queryParameters;
    /**
     * Set by each refundTransaction call and returned by getApiVersion; it is null until the first
     * refund is sent.
     */
    private String apiVersion;

    public RefundService(DeviceInformation deviceInformation, ProviderModeUrls providerModeUrls, ProviderOptions providerOptions,
                         final ServiceWrapper wrapper, ReceiptParameters queryParameters) {
        super(deviceInformation, providerModeUrls, providerOptions, wrapper);
        this.queryParameters = queryParameters;
    }

    public void refundTransaction(TransactionParameters parameters, String apiVersion, final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.apiVersion = apiVersion;

        Map<String, String> requestPayload = new HashMap<>();

        ReceiptQueryBuilder builder = new ReceiptQueryBuilder(getObjectMapper());
        setEndPoint("transactions/" + parameters.getReferencedTransactionIdentifier() + "/refunds?" + builder.buildQueryString(queryParameters));

        // Amount and currency go in together or not at all: if either is null, both are left out.
        // toPlainString writes no exponent, so an amount of 1.5E+1 is sent as "15".
        if (parameters.getAmount() != null && parameters.getCurrency() != null) {
            requestPayload.put("amount", parameters.getAmount().toPlainString());
            requestPayload.put("currency", new CurrencyWrapper(parameters.getCurrency()).getIsoCode());
        }

        if (parameters.getCustomIdentifier() != null) {
            requestPayload.put("customIdentifier", parameters.getCustomIdentifier());
        }

        if (parameters.getSubject() != null) {
            requestPayload.put("subject", parameters.getSubject());
        }


        postJson(createServiceUrl(), requestPayload, BackendTransactionInBodyServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return this.apiVersion;
    }
}
