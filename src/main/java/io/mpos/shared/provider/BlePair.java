package io.mpos.shared.provider;

/**
 * A Bluetooth LE accessory that can be paired: its name and address.
 */
public class BlePair {

    private final String name;
    private final String address;

    /**
     * Both values are stored as given and not checked. The class has no toString, so logs show an
     * instance as its class name and hash.
     */
    public BlePair(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
