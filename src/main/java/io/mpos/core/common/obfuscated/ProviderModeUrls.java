/*
 * Maps each provider mode to its fixed service URL and back again; the two switches are exact
 * inverses of each other.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderMode;

import javax.inject.Inject;

public class ProviderModeUrls {

    @Inject
    public ProviderModeUrls() {
    }

    /**
     * Any mode outside the five listed yields null, and a null mode throws NullPointerException
     * from the switch.
     */
    public static String urlForMode(ProviderMode mode) {
        switch (mode) {
            case TEST:
                return "https://test.gateway.example/";
            case LIVE:
                return "https://api.gateway.example/";
            case JUNGLE:
                return "https://jungle.gateway.example/";
            case TEST_FIXED:
                return "https://fixed.test.gateway.example/";
            case LIVE_FIXED:
                return "https://fixed.api.gateway.example/";
            default:
                return null;
        }
    }

    /**
     * Matching is exact string equality, so a URL without the trailing slash or in different case
     * returns null; a null URL throws NullPointerException.
     */
    public ProviderMode modeForUrl(String url) {
        switch (url) {
            case "https://test.gateway.example/":
                return ProviderMode.TEST;
            case "https://api.gateway.example/":
                return ProviderMode.LIVE;
            case "https://jungle.gateway.example/":
                return ProviderMode.JUNGLE;
            case "https://fixed.test.gateway.example/":
                return ProviderMode.TEST_FIXED;
            case "https://fixed.api.gateway.example/":
                return ProviderMode.LIVE_FIXED;
            default:
                return null;
        }
    }

    /**
     * Instance wrapper over the static lookup, so callers can depend on an injected object.
     */
    public String getServiceUrl(ProviderMode providerMode) {
        return urlForMode(providerMode);
    }

}
