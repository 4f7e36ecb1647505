/*
 * Holds the caller's map itself, not a copy, so setters change that map and changes made elsewhere
 * show up in the getters.
 */
package io.mpos.shared.accessories.modules;

import java.util.Map;

/**
 * Typed view on the bootstrap properties an accessory produces when it initialises its keys (the
 * suggested IKSN and three certificates). Reads and writes go straight to the wrapped map.
 */
public class AccessoryKeysWrapper {

    private static final String IKSN = "iksn";
    private static final String PRODUCT_SIGNING = "productSigning";
    private static final String TERMINAL = "terminal";
    private static final String TEMPORARY_KEY_LOADING = "temporaryKeyLoading";

    private final Map<String, Object> wrappedData;

    /**
     * A null map is accepted here and fails only at the first get or put.
     */
    public AccessoryKeysWrapper(Map<String, Object> wrappedData) {
        this.wrappedData = wrappedData;
    }

    public Map<String, Object> getWrappedData() {
        return wrappedData;
    }

    /**
     * Casts the stored value, so a non-String under this key throws ClassCastException, and an
     * absent key gives null for standard maps.
     */
    public String getIksn() {
        return (String) wrappedData.get(IKSN);
    }

    public void setIksn(String iksn) {
        wrappedData.put(IKSN, iksn);
    }

    public String getProductSigning() {
        return (String) wrappedData.get(PRODUCT_SIGNING);
    }

    public void setProductSigning(String productSigning) {
        wrappedData.put(PRODUCT_SIGNING, productSigning);
    }

    public String getTerminal() {
        return (String) wrappedData.get(TERMINAL);
    }

    public void setTerminal(String terminal) {
        wrappedData.put(TERMINAL, terminal);
    }

    public String getTemporaryKeyLoading() {
        return (String) wrappedData.get(TEMPORARY_KEY_LOADING);
    }

    public void setTemporaryKeyLoading(String temporaryKeyLoading) {
        wrappedData.put(TEMPORARY_KEY_LOADING, temporaryKeyLoading);
    }
}
