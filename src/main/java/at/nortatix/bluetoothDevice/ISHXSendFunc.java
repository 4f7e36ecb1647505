/*
 * Single-method hook through which a caller supplies how a byte frame is sent.
 */
package at.nortatix.bluetoothDevice;

public interface ISHXSendFunc {
    public void shxSendFunction(byte[] sendFrame);
}
