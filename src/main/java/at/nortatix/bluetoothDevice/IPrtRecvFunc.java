package at.nortatix.bluetoothDevice;

/**
 * Receives a byte array of incoming data from the connection it is registered with.
 */
public interface IPrtRecvFunc {
    void prtRecvData(byte[] recvData);
}
