package com.pritavel.mpt5lib;

/**
 * Service side of the library's Bluetooth link, which owns the BTThread.
 * Compile level (issue 8); the service comes with the Pritavel issue.
 */
public class MPT5BluetoothService {

    public void SendOFFToAllApps() {
    }

    public void SendMessageToApp(byte[] data) {
    }
}
