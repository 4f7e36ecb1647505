package io.mpos.shared.receipt;

import java.util.Map;

/**
 * Receipt texts of one locale, read from the SDK asset receipt-LANG_COUNTRY.json: "labels" maps a
 * line item key to its label, "values" maps a line item key to the translations of its values.
 */
public class ReceiptLocalization {

    /**
     * Both maps stay null until set, and the getters return the stored maps themselves.
     */
    private Map<String, String> labels;
    private Map<String, Map<String, String>> values;

    public Map<String, String> getLabels() {
        return labels;
    }

    public void setLabels(Map<String, String> labels) {
        this.labels = labels;
    }

    public Map<String, Map<String, String>> getValues() {
        return values;
    }

    public void setValues(Map<String, Map<String, String>> values) {
        this.values = values;
    }
}
