/*
 * Holds one nested BackendSredDataDTO under the name sred, with equality and hash taken from that
 * object alone.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendEncryptedDataDTO {
    private BackendSredDataDTO sred;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendEncryptedDataDTO that = (BackendEncryptedDataDTO) o;

        return sred != null ? sred.equals(that.sred) : that.sred == null;

    }

    public BackendSredDataDTO getSred() {
        return sred;
    }

    @Override
    public int hashCode() {
        // Null maps to 0, which matches equals treating two null values as equal.
        return sred != null ? sred.hashCode() : 0;
    }

    public void setSred(BackendSredDataDTO sred) {
        this.sred = sred;
    }

    @Override
    public String toString() {
        return "BackendEncryptedDataDTO{" +
                "sred=" + sred +
                '}';
    }
}
