package at.nortatix.knoxcustomization;

import com.samsung.android.knox.application.NetworkStats;

import java.util.Comparator;

/**
 * Sorts in descending order of mobileRxBytes. It compares instead of subtracting, so the long byte
 * counts never overflow.
 */
class SortByMobileRxData implements Comparator<NetworkStats> {
    // Method used for sorting in descending order of NetworkStats
    // by Bytes
    @Override
    public int compare(NetworkStats a, NetworkStats b) {

        if (a.mobileRxBytes > b.mobileRxBytes) {
            return -1;
        } else if (a.mobileRxBytes < b.mobileRxBytes) {
            return 1;
        } else {
            return 0;
        }
    }
}
