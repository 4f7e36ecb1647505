package io.mpos.transactionprovider;

/**
 * The state of a barcode scan process; the coarse form of BarcodeScanStateDetails.
 */
public enum BarcodeScanState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    WAITING_FOR_SCAN,
    COMPLETED,
    ABORTED,
    FAILED;

    /**
     * Both connecting details count as connecting; INITIALIZED is the state of a created process.
     */
    public static BarcodeScanState fromDetails(BarcodeScanStateDetails details) {
        // A missing detail is treated as a process that has only been created.
        if (details == null) {
            return CREATED;
        }
        switch (details) {
            case CONNECTING_TO_ACCESSORY:
            case CONNECTING_TO_ACCESSORY_WAITING_FOR_READER:
                return CONNECTING_TO_ACCESSORY;
            case WAITING_FOR_SCAN:
                return WAITING_FOR_SCAN;
            case COMPLETED:
                return COMPLETED;
            case ABORTED:
                return ABORTED;
            case FAILED:
                return FAILED;
            // INITIALIZED lands here. A detail constant added later also maps to CREATED until it
            // gets its own case.
            default:
                return CREATED;
        }
    }
}
