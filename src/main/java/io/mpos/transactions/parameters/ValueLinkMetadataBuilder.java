/*
 * Fills one string map under a fixed key per method, where calling the same method again
 * overwrites the earlier value.
 */
package io.mpos.transactions.parameters;

import java.util.HashMap;
import java.util.Map;

public class ValueLinkMetadataBuilder {

    private final Map<String, String> map = new HashMap<>();

    public ValueLinkMetadataBuilder addUser1(String value) {
        map.put("user1", value);
        return this;
    }

    public ValueLinkMetadataBuilder addUser2(String value) {
        map.put("user2", value);
        return this;
    }

    public Map<String, String> build() {
        // Returns the builder's own map, not a copy, so calls made after build() change the map
        // already returned.
        return map;
    }

    public ValueLinkMetadataBuilder clerkId(String value) {
        map.put("clerkId", value);
        return this;
    }

    public ValueLinkMetadataBuilder transactionPostalCode(String value) {
        map.put("transactionPostalCode", value);
        return this;
    }
}
