/*
 * Wraps a single DccStatusDetails value and hands equality, hashing and printing to that value,
 * with null handled as its own case.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import io.mpos.transactions.DccStatusDetails;

public class BackendDccStatusDTO {
    private DccStatusDetails statusDetails;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendDccStatusDTO that = (BackendDccStatusDTO) o;

        // Two instances with null details are equal, while a null on one side only makes them
        // unequal.
        return statusDetails != null ? statusDetails.equals(that.statusDetails) : that.statusDetails == null;

    }

    public DccStatusDetails getStatusDetails() {
        return statusDetails;
    }

    @Override
    public int hashCode() {
        return statusDetails != null ? statusDetails.hashCode() : 0;
    }

    public void setStatusDetails(DccStatusDetails statusDetails) {
        this.statusDetails = statusDetails;
    }

    @Override
    public String toString() {
        // The value prints through its own toString inside single quotes, so a null shows as
        // statusDetails='null'.
        return "BackendDccStatusDTO{" +
                "statusDetails='" + statusDetails + '\'' +
                '}';
    }
}
