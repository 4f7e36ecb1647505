package com.pritavel.mpt5lib;

/**
 * Client side of the library's Bluetooth service.
 * Compile level (issue 8); the binding comes with the Pritavel issue.
 */
public class BluetoothMain {

    public IMPT5BluetoothService mIRemoteService = null;

    public boolean IsSocketConnected() {
        return false;
    }
}
