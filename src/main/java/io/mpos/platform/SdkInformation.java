/*
 * Gives the SDK version both as text and as a number, along with its build identifier.
 */
package io.mpos.platform;

public interface SdkInformation {
    String getVersion();
    int getVersionNumber();

    String getBuild();
}
