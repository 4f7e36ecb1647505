package io.mpos.provider;

/**
 * The backend a provider talks to. MiuraM010Plugin takes the constant by its ordinal (the front
 * end's "mode": ProviderMode.values()[mode]), so the order is fixed: UNKNOWN 0, MOCK 1, TEST 2,
 * LIVE 3, JUNGLE 4, TEST_FIXED 5, LIVE_FIXED 6. The plugin's code tells only MOCK apart, so no table
 * of its fixes more: UNKNOWN and MOCK (no backend) come first, then the backends in the order in
 * which ProviderModeUrls maps them.
 */
public enum ProviderMode {
    /**
     * The position is the value, read as the ordinal. Add new constants only at the end, or every
     * stored or sent mode shifts.
     */
    UNKNOWN,
    /**
     * Ordinal 1. This is the only mode the plugin handles separately, and it has no backend.
     */
    MOCK,
    TEST,
    LIVE,
    JUNGLE,
    TEST_FIXED,
    LIVE_FIXED
}
