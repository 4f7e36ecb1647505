/*
 * Builds an identification string from VersionNumber plus a suffix chosen by MPT5.Instance's
 * national variant. CZ gives "29.0-CZ", SE gives "29.0-SE", and any other variant gives plain
 * "29.0".
 */
package com.pritavel.mpt5lib;

public class Library {

    protected static final int BuildVariant = 1;
    private String VersionNumber = "29.0";

    public String GetIdentificationString(TaximeterState.OnCurrentStateListener onTaxiStateCurrent) throws Exception {
        String ret = VersionNumber;
        switch (MPT5.Instance.T_TaxameterNationalVariant) {
            case CZ:
                ret += "-CZ";
                break;
            case SE:
                ret += "-SE";
                break;
        }
        return ret;
    }
}
