/*
 * Callback pair that reports whether a text transfer finished or failed with a numeric error code.
 */
package at.nortatix.bluetoothDevice;

public interface IPrtTxtTransferCb {
    public void prtTxtTransferCompleteCb();

    public void prtTxtTransferErrorCb(int errCode);
}
