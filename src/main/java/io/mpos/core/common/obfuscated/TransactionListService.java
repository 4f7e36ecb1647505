/*
 * Lists a merchant's transactions one page at a time. The constructor encodes paging, an optional
 * custom-identifier filter and, when asked, a receipt field selection into the query of a fixed
 * merchant endpoint. getTransactionList then issues the GET and maps the reply to a
 * transaction-list response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionListResponseDTO;
import io.mpos.transactionprovider.FilterParameters;

import okhttp3.HttpUrl;

public final class TransactionListService extends PayworksBaseService {

    public TransactionListService(final DeviceInformation deviceInformation,
                                  final ProviderModeUrls session,
                                  final ProviderOptions options,
                                  final ServiceWrapper httpExecutor,
                                  final FilterParameters filterParameters,
                                  final boolean onlyWithCustomReceipt,
                                  final int offset,
                                  final int limit,
                                  final ReceiptParameters requestOptions) {
        super(deviceInformation, session, options, httpExecutor);

        // Placeholder URL, only used to encode the query string
        HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                .scheme("http")
                .host("localhost");
        // HttpUrl percent-encodes each value; for example, offset 20, limit 10 and identifier "a
        // b" give offset=20&limit=10&customIdentifier=a%20b.
        urlBuilder.addQueryParameter("offset", String.valueOf(offset))
                .addQueryParameter("limit", String.valueOf(limit));
        // filterParameters must be non-null because it is dereferenced here unconditionally. Only
        // a non-null identifier is added, and an empty string still produces customIdentifier=.
        if (filterParameters.getCustomIdentifier() != null) {
            urlBuilder.addQueryParameter("customIdentifier", filterParameters.getCustomIdentifier());
        }

        String urlQuery = urlBuilder.build().encodedQuery();
        if (onlyWithCustomReceipt) {
            // The receipt selection is appended after HttpUrl's encoding and is already encoded,
            // so it is not escaped a second time.
            urlQuery += "&" + new ReceiptQueryBuilder(getObjectMapper()).buildQueryString(requestOptions);
        }

        setEndPoint("merchants/" + options.getMerchantIdentifier() + "/transactions?" + urlQuery);
    }

    /**
     * List all the Transactions in your account.
     *
     * @param httpServiceListener callback handling any errors that occur during the
     *                            processing of this request and providing the resulting {@link BackendTransactionListResponseDTO}.
     */
    public void getTransactionList(final HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendTransactionListResponseDTO.class);
    }
}
