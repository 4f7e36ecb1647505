/*
 * Produces random UUID strings, either in the standard 36-character form or as 32 characters with
 * the hyphens removed.
 */
package io.mpos.core.common.obfuscated;

import java.util.UUID;

public class UuidGenerator {
    public String generateCompactUuid() {
        return generateUuid().replace("-", "");
    }

    public String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
