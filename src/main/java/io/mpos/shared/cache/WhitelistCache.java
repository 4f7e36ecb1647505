/*
 * Fixes the generic cache to string keys mapped to lists of whitelisted reader records.
 */
package io.mpos.shared.cache;

import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

public interface WhitelistCache extends Cache<String, List<BackendWhitelistReaderDTO>> {

}
