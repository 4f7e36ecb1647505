package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;

/**
 * Receiver of what a communication module reports: bytes read from the accessory and changes of
 * the connection state.
 */
public interface CommunicationDelegate {

    /**
     * Raw bytes as read from the accessory; nothing here parses them.
     */
    void onIncomingData(byte[] data);

    void connectionStateChanged(AccessoryConnectionState connectionState);
}
