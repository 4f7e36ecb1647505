/*
 * Reports the SDK version as fixed values, both as a display string and as an integer.
 */
package io.mpos.android.internal;

import io.mpos.platform.SdkInformation;

public class AndroidSdkInformation implements SdkInformation {
    @Override
    public String getVersion() {
        return "2.31.0";
    }

    @Override
    public int getVersionNumber() {
        return 23100;
    }
}
