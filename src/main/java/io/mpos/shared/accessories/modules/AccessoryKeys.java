/*
 * Mutable holder with no validation: every field starts null and each setter stores its argument
 * as given, null included. The same four-part structure repeats for the SRED and PIN keys, and
 * activateEncryption takes the filled set.
 */
package io.mpos.shared.accessories.modules;

/**
 * The key set the backend hands out for an accessory: the HSM certificate and, for the SRED and
 * PIN keys each, the key block, its initial key serial number and the terminal management key
 * with its signature.
 */
public class AccessoryKeys {

    private String hsmPublicKey;
    /**
     * The SRED key group; these four fields mirror the PIN group below one to one.
     */
    private String sredKey;
    private String sredIksn;
    private String sredTerminalManagementKey;
    private String sredTerminalManagementSignature;
    /**
     * The PIN key group, laid out like the SRED group above.
     */
    private String pinKey;
    private String pinIksn;
    private String pinTerminalManagementKey;
    private String pinTerminalManagementSignature;

    public String getHsmPublicKey() {
        return hsmPublicKey;
    }

    /**
     * Stores the value as given; no format or length check happens here.
     */
    public void setHsmPublicKey(String hsmPublicKey) {
        this.hsmPublicKey = hsmPublicKey;
    }

    public String getSredKey() {
        return sredKey;
    }

    public void setSredKey(String sredKey) {
        this.sredKey = sredKey;
    }

    public String getSredIksn() {
        return sredIksn;
    }

    public void setSredIksn(String sredIksn) {
        this.sredIksn = sredIksn;
    }

    public String getSredTerminalManagementKey() {
        return sredTerminalManagementKey;
    }

    public void setSredTerminalManagementKey(String sredTerminalManagementKey) {
        this.sredTerminalManagementKey = sredTerminalManagementKey;
    }

    public String getSredTerminalManagementSignature() {
        return sredTerminalManagementSignature;
    }

    public void setSredTerminalManagementSignature(String sredTerminalManagementSignature) {
        this.sredTerminalManagementSignature = sredTerminalManagementSignature;
    }

    public String getPinKey() {
        return pinKey;
    }

    public void setPinKey(String pinKey) {
        this.pinKey = pinKey;
    }

    public String getPinIksn() {
        return pinIksn;
    }

    public void setPinIksn(String pinIksn) {
        this.pinIksn = pinIksn;
    }

    public String getPinTerminalManagementKey() {
        return pinTerminalManagementKey;
    }

    public void setPinTerminalManagementKey(String pinTerminalManagementKey) {
        this.pinTerminalManagementKey = pinTerminalManagementKey;
    }

    public String getPinTerminalManagementSignature() {
        return pinTerminalManagementSignature;
    }

    public void setPinTerminalManagementSignature(String pinTerminalManagementSignature) {
        this.pinTerminalManagementSignature = pinTerminalManagementSignature;
    }

    /**
     * Only five fields appear; both terminal management keys and both signatures are left out
     * entirely, so the output cannot show whether they are set. For example, a set holding only an
     * HSM key prints hsmPublicKey=true and false for the other four.
     */
    @Override
    public String toString() {
        // Key material is not printed, only whether each part is there.
        return "AccessoryKeys{" +
                "hsmPublicKey=" + (hsmPublicKey != null) +
                ", sredKey=" + (sredKey != null) +
                ", sredIksn=" + (sredIksn != null) +
                ", pinKey=" + (pinKey != null) +
                ", pinIksn=" + (pinIksn != null) +
                '}';
    }
}
