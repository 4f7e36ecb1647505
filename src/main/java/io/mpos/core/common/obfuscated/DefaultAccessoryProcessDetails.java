/*
 * Value object describing one snapshot of an accessory process: a state, a finer state detail,
 * information text lines and an optional error. All four fields are set only in the constructor
 * and exposed through the AccessoryProcessDetails getters. getState and getStateDetails delegate
 * to getProcessState and getProcessStateDetails. equals and hashCode cover the same four fields,
 * so two snapshots with equal contents compare equal and hash alike.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultAccessoryProcessDetails implements AccessoryProcessDetails {

    private AccessoryProcessDetailsState getProcessState;
    private AccessoryProcessDetailsStateDetails getProcessStateDetails;
    private String[] information;

    private MposError error;

    public DefaultAccessoryProcessDetails(AccessoryProcessDetailsState getProcessState, AccessoryProcessDetailsStateDetails getProcessStateDetails, String[] information, MposError error) {
        this.getProcessState = getProcessState;
        this.getProcessStateDetails = getProcessStateDetails;
        // Stores the result of Helper.ensureStringArrayWithSize with size 2, not the caller's
        // array, so getInformation, equals, hashCode and toString all see that result.
        this.information = Helper.ensureStringArrayWithSize(information, 2);
        this.error = error;
    }

    @Override
    public MposError getError() {
        return error;
    }

    @Override
    public String[] getInformation() {
        return information;
    }

    public AccessoryProcessDetailsState getProcessState() {
        return getProcessState;
    }

    @Override
    public AccessoryProcessDetailsState getState() {
        return getProcessState();
    }

    @Override
    public AccessoryProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    public AccessoryProcessDetailsStateDetails getProcessStateDetails() {
        return getProcessStateDetails;
    }

    @Override
    public String toString() {
        return "DefaultAccessoryProcessDetails{" +
                "state=" + getProcessState +
                ", stateDetails=" + getProcessStateDetails +
                ", information=" + Arrays.toString(information) +
                ", error=" + error +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultAccessoryProcessDetails that = (DefaultAccessoryProcessDetails) o;

        // State and detail are compared by reference with !=, so equal values must be the same
        // instances; information arrays are compared element by element with Arrays.equals.
        if (getProcessState != that.getProcessState) return false;
        if (getProcessStateDetails != that.getProcessStateDetails) return false;
        if (!Arrays.equals(information, that.information)) return false;
        return error != null ? error.equals(that.error) : that.error == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields that equals checks, each null counting as 0, with the 31
        // multiplier, so equal objects get equal hashes.
        int result = getProcessState != null ? getProcessState.hashCode() : 0;
        result = 31 * result + (getProcessStateDetails != null ? getProcessStateDetails.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(information);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}
