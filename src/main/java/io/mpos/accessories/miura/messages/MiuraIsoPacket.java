/*
 * Builds an ISO block frame from a packet type and data, always passing 0x01 as the first header
 * argument.
 */
package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

public class MiuraIsoPacket extends IsoBlockFrame {
    public MiuraIsoPacket(byte packetType, byte[] data) {
        super((byte)0x01, packetType, data);
    }
}
