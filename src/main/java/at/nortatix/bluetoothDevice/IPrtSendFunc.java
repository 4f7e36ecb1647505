package at.nortatix.bluetoothDevice;

/**
 * Sends a byte buffer and passes a callback object for the transfer.
 */
public interface IPrtSendFunc {
    void prtSendData(byte[] txBuf, IPrtTxtTransferCb txtTransferCb);
}
