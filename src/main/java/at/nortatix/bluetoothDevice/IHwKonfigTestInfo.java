package at.nortatix.bluetoothDevice;

/**
 * Receives text from a running hardware test, either appended as a new line or sent on its own.
 */
public interface IHwKonfigTestInfo {
    void showMessage(String s);
    void showMessage(String s, boolean onNewLine);
}
