package io.mpos.accessories.components.barcode;

/**
 * A scanned barcode. The empty details (no scan yet) hold null.
 */
public class BarcodeDetails {

    private final String barcode;

    public BarcodeDetails(String barcode) {
        this.barcode = barcode;
    }

    /**
     * The barcode is null here, so toString prints barcode='null'.
     */
    public static BarcodeDetails createEmpty() {
        return new BarcodeDetails(null);
    }

    public String getBarcode() {
        return barcode;
    }

    @Override
    public String toString() {
        return "BarcodeDetails{barcode='" + barcode + "'}";
    }
}
