/*
 * Whitelist cache backed by the in-memory expiring store; the expiry in milliseconds goes straight
 * to the parent.
 */
package io.mpos.shared.cache;

import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

public class WhitelistMemoryCache extends MemoryCache<String, List<BackendWhitelistReaderDTO>> implements WhitelistCache {
    public WhitelistMemoryCache(long expiry) {
        super(expiry);
    }
}
