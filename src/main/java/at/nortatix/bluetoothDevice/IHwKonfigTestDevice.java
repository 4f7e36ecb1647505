package at.nortatix.bluetoothDevice;

/**
 * Lets a device be started and stopped as a hardware test, with two integer parameters and a
 * message sink.
 */
public interface IHwKonfigTestDevice {
    void startHwTest(IHwKonfigTestInfo hwKonfigTestInfo, int hwTestParam1, int hwTestParam2);
    void stopHwTest(IHwKonfigTestInfo hwKonfigTestInfo);
}
