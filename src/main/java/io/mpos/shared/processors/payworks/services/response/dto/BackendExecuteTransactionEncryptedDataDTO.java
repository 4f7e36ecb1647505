/*
 * Holds one encrypted block as a data string plus a KSN string, the type the card-present DTO uses
 * for its sred, pin and mac fields. equals and hashCode both cover the two strings.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendExecuteTransactionEncryptedDataDTO {
    private String data;
    private String ksn;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendExecuteTransactionEncryptedDataDTO that = (BackendExecuteTransactionEncryptedDataDTO) o;

        // A data mismatch returns false before ksn is compared, and nulls match only nulls.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        return ksn != null ? ksn.equals(that.ksn) : that.ksn == null;

    }

    public String getData() {
        return data;
    }

    public String getKsn() {
        return ksn;
    }

    @Override
    public int hashCode() {
        // With data and ksn both null this gives 31 * 0 + 0 = 0.
        int result = data != null ? data.hashCode() : 0;
        result = 31 * result + (ksn != null ? ksn.hashCode() : 0);
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    @Override
    public String toString() {
        return "BackendExecuteTransactionEncryptedDataDTO{" +
                "data='" + data + '\'' +
                ", ksn='" + ksn + '\'' +
                '}';
    }
}
