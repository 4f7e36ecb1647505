/*
 * Reports the SDK build, version name and version code by returning the constants of
 * BuildInformation, with no computation of its own.
 */
package io.mpos.android.core.obfuscated;

import io.mpos.BuildInformation;
import io.mpos.platform.SdkInformation;

public class BuildSdkInformation implements SdkInformation {

    @Override
    public String getBuild() {
        return BuildInformation.BUILD;
    }

    @Override
    public String getVersion() {
        return BuildInformation.VERSION_NUMBER;
    }

    @Override
    public int getVersionNumber() {
        return BuildInformation.VERSION_CODE;
    }

}
