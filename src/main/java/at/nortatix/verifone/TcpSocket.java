package at.nortatix.verifone;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

/**
 * One part of the pinpad search that E355Plugin runs from Android 10 on, where the ARP table can no
 * longer be read: task number index probes count addresses of the Bluetooth tethering subnet,
 * hosts index*count+1 to index*count+count (only 1 to 254 exist), for the terminal's SIXml port.
 * The first address that accepts a connection is written to result[0] (which holds the localhost
 * sentinel until then) and the latch is counted down, so the plugin stops waiting.
 */
public class TcpSocket implements Runnable {

	private static final String TAG = "E355";

	/** The subnet that Android's Bluetooth tethering hands out to its clients. */
	static String subnetPrefix = "192.168.44.";
	/** The terminal's SIXml port, as E355Plugin sets it in the terminal settings. */
	static int port = 7784;
	/**
	 * Every silent address costs up to this long, so a task of 32 addresses can take about 12.8 s.
	 */
	static int connectTimeoutMs = 400;

	private static final String IP_ADDRESS_LOCAL_HOST = "127.0.0.1";

	private final int index;
	private final int count;
	private final CountDownLatch latch;
	private final String[] result;

	public TcpSocket(int index, int count, CountDownLatch latch, String[] result) {
		this.index = index;
		this.count = count;
		this.latch = latch;
		this.result = result;
	}

	@Override
	public void run() {
		for (int i = 1; i <= count; i++) {
			// For example, index 2 with count 32 probes hosts 65 to 96.
			int host = index * count + i;
			// Stops past the last host, or as soon as any task has found the pinpad.
			if (host > 254 || latch.getCount() == 0) {
				return;
			}
			String address = subnetPrefix + host;
			// The sentinel address is skipped; finding it could not be told apart from nothing
			// found.
			if (address.equals(IP_ADDRESS_LOCAL_HOST)) {
				continue;
			}
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(address, port), connectTimeoutMs);
				Log.d(TAG, "TcpSocket: pinpad found at " + address);
				synchronized (result) {
					// The first task to find the pinpad wins, and later finds leave result[0] as
					// it is.
					if (result[0].equals(IP_ADDRESS_LOCAL_HOST)) {
						result[0] = address;
					}
				}
				// Counted down only after the write, so the waiting thread reads the address.
				latch.countDown();
				return;
			} catch (Exception e) {
				// nobody listening there
			} finally {
				try {
					// The probe connection is always closed, found or not.
					socket.close();
				} catch (Exception e) {
					// closed anyway
				}
			}
		}
	}
}
