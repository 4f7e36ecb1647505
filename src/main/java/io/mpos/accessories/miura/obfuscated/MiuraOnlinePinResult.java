/*
 * Holds the four byte arrays of an online PIN result and compares them by content.
 */
package io.mpos.accessories.miura.obfuscated;

import java.util.Arrays;

public final class MiuraOnlinePinResult {
    private byte[] pinBlock;
    private byte[] keySerial;
    private byte[] randomData;
    private byte[] pinParams;

    /**
     * The setters keep the caller's array without copying, so later changes to that array show
     * through the getters.
     */
    public void setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
    }

    public byte[] getPinBlock() {
        return pinBlock;
    }

    public void setKeySerial(byte[] keySerial) {
        this.keySerial = keySerial;
    }

    public byte[] getKeySerial() {
        return keySerial;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }

    public byte[] getRandomData() {
        return randomData;
    }

    public void setPinParams(byte[] pinParams) {
        this.pinParams = pinParams;
    }

    public byte[] getPinParams() {
        return pinParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MiuraOnlinePinResult pinResult = (MiuraOnlinePinResult) o;

        // Arrays.equals compares contents and treats two null fields as equal, so two unset
        // results are equal.
        if (!Arrays.equals(pinBlock, pinResult.pinBlock)) return false;
        if (!Arrays.equals(keySerial, pinResult.keySerial)) return false;
        if (!Arrays.equals(randomData, pinResult.randomData)) return false;
        return Arrays.equals(pinParams, pinResult.pinParams);

    }

    @Override
    public int hashCode() {
        // Combines the content hashes with multiplier 31 over the same fields as equals, so equal
        // results hash alike.
        int result = Arrays.hashCode(pinBlock);
        result = 31 * result + Arrays.hashCode(keySerial);
        result = 31 * result + Arrays.hashCode(randomData);
        result = 31 * result + Arrays.hashCode(pinParams);
        return result;
    }
}
