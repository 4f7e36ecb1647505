/*
 * Generic success or failure callback for one HTTP request, with an argument for the service that
 * sent it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface HttpServiceListener<T> {

    void onHTTPServiceFailure(AbstractHttpService request, MposError error);

    void onHTTPServiceSuccess(AbstractHttpService request, T response);

}
