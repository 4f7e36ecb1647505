/*
 * Holds three ICC strings, arqc, tc and aac, with null-safe equality and a hash over all three in
 * that order. There is no toString override, so printing uses Object's form of class name, '@' and
 * this hashCode in hex; with all three fields null that ends in "@0".
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendExecuteTransactionIccDataDTO {
    private String arqc;
    private String tc;
    private String aac;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendExecuteTransactionIccDataDTO that = (BackendExecuteTransactionIccDataDTO) o;

        // Checks run arqc, then tc, then aac and stop at the first mismatch; a null field equals
        // only a null field.
        if (arqc != null ? !arqc.equals(that.arqc) : that.arqc != null) return false;
        if (tc != null ? !tc.equals(that.tc) : that.tc != null) return false;
        return aac != null ? aac.equals(that.aac) : that.aac == null;

    }

    public String getAac() {
        return aac;
    }

    public String getArqc() {
        return arqc;
    }

    public String getTc() {
        return tc;
    }

    @Override
    public int hashCode() {
        // Example: with only aac set, result is 0, then 31 * 0 + 0 = 0, then 31 * 0 plus aac's
        // hash, which leaves just that hash.
        int result = arqc != null ? arqc.hashCode() : 0;
        result = 31 * result + (tc != null ? tc.hashCode() : 0);
        result = 31 * result + (aac != null ? aac.hashCode() : 0);
        return result;
    }

    public void setAac(String aac) {
        this.aac = aac;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }
}
