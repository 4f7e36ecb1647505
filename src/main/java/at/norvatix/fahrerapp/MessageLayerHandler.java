/*
 * Connects the JavaScript side of a Cordova app to a server over UDP, with sequence numbers,
 * acknowledgements and retries. JavaScript calls execute with an action name. initMessageLayer
 * builds the properties, opens a datagram socket and starts a listener thread. sendMessage queues
 * a numbered message, and a send timer retransmits the queue head until an ACK removes it. A ping
 * timer keeps the link alive, detects silence and switches servers, reporting status strings on
 * the init callback. The Cordova thread, the timer threads and the listener thread all share the
 * queue, socket, properties and flags, and resetMessageLayer puts them all back to their start
 * state.
 */
package at.norvatix.fahrerapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.norvatix.fahrerapp.messagelayer.MessageLayerProperties;
import at.norvatix.fahrerapp.messagelayer.MsgDs;
import at.torvivan.fahrerapp.MainActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance is expected: initialize stores it in the static field that
 * getMessageLayerProperties reads.
 */
public class MessageLayerHandler extends CordovaPlugin {

	/**
	 * SharedPreferences key for the local UDP port that last received a ping ACK; the stored value
	 * 0 means none, and then the socket takes a system-chosen port.
	 */
	private static final String STR_LOCAL_UDP_PORT = "localUdpPort";
	private static final boolean GPS_WORKAROUND = false;
	/**
	 * initialize looks for this name among all live threads to detect a listener that is still
	 * running.
	 */
	private static final String THREAD_NAME = "Message-Layer-Thread";
	/**
	 * FIFO of outgoing messages; only the head is transmitted. resetMessageLayer replaces it with
	 * a new empty queue, so it is non-null from initialize on.
	 */
	private ConcurrentLinkedQueue<MsgDs> mMessageQueue;
	/**
	 * Null until initMessageLayer and again after each reset; most timer and send paths check it
	 * before use.
	 */
	private MessageLayerProperties mProp;
	/**
	 * Created by startCheckAliveTimer; restarted on every life-sign request and cancelled when
	 * JavaScript answers with stillAlive.
	 */
	CountDownTimer countDownTimer;

	public static String TAG            = "MessageLayer_Handler";
	public static String TAG_Listener   = "MessageLayer_Listener";
	public static String TAG_Sender     = "MessageLayer_Sender";
	public static String TAG_Ping       = "MessageLayer_Ping";
	public static String TAG_Queue      = "MessageLayer_Queue";

	public static String DBG_START_END  = "=== ";
	public static String DBG_IN         = "<<< IN  <<< ";
	public static String DBG_OUT        = ">>> OUT >>> ";
	public static String DBG_CS         = ">>> CS  >>> ";

	/**
	 * Set when "-connection error" is reported. The next valid datagram reports "-connection ok"
	 * and clears it, so each outage produces one error and one recovery message.
	 */
	public boolean connection_error_sent = false;
	/**
	 * While false, the ping timer pings on every tick, whatever the interval; the first ping ACK
	 * reports "-ping ack" once and stores the local port.
	 */
	public boolean received_first_ping_ack = false;
	/**
	 * The first non-ping ACK after init or after a server switch is reported to JavaScript as
	 * "-login done".
	 */
	public boolean received_first_msg_ack = false;
	/**
	 * Set at init, cleared on login, and passed to switchToNextServer.
	 */
	public boolean check_server_list_once = false;

	private DatagramSocket        mDatagramSocket;
	private ListenerThread        listenerThread = null;

	private PowerManager.WakeLock screenLock;
	private static MessageLayerHandler instance;

	/**
	 * Wall-clock milliseconds of the last datagram whose header passed validation; the ping timer
	 * measures silence from it.
	 */
	private long          mLastMessageReceived;

	/**
	 * Last number given to an outgoing message, kept in 1..32767; 0 after a reset.
	 */
	private int           mLastSendSeqNr;
	/**
	 * Highest server send sequence number already passed to JavaScript; -1 means none yet. Used to
	 * drop and re-ack duplicates.
	 */
	private int           mLastServerSeqNr;

	/**
	 * Callback of initMessageLayer, kept open to carry status strings and any datagram that
	 * matches no queued message.
	 */
	private CallbackContext mInitCallback;
	private CallbackContext mChkAliveCallback;
	private Timer         mPingTimer;
	private Timer         mSendTimer;
	private Timer         mAliveTimer;

	private SharedPreferences sharedPreferences;

	/**
	 * Kept up to date by onResume and onPause; bringAppToForeground reads it.
	 */
	private boolean isVisible = true;
	/**
	 * Set when the app was brought forward without turning the screen on while hidden; the next
	 * onResume sends the task back.
	 */
	private boolean putInBackground = false;


	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Preferences must be loaded before any port lookup; resetMessageLayer then creates the
		// queue, so execute can enqueue right away.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getContext());
		resetMessageLayer();
		instance = this;

		// A listener left over from an earlier plugin instance in the same process would still
		// hold the bound socket, so the whole process is killed and the app starts clean.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().contains(THREAD_NAME)) {
				try {
					Log.e(TAG, THREAD_NAME + " is still running! Kill app now!");
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					Log.e(TAG, "Stop running " + THREAD_NAME + " thread!" + e);
				}
			}
		}
	}

	@Override
	public void onResume(boolean multitasking) {
		JSLog(Log.DEBUG, TAG,"onResume() - multitasking: "+multitasking);
		super.onResume(multitasking);
		isVisible = true;
		// Releases the wake lock taken by bringAppToForeground once the app is visible again.
		if (screenLock != null && screenLock.isHeld()) {
			screenLock.release();
		}
		// Completes the brief wake-up: the launch intent made the activity resume, and here it is
		// sent straight back to the background.
		if (putInBackground) {
			JSLog(Log.DEBUG, TAG,"putInBackground = true -> put in Background!");
			cordova.getActivity().moveTaskToBack(true);
			putInBackground = false;
		}
	}

	@Override
	public void onPause(boolean multitasking) {
		JSLog(Log.DEBUG, TAG,"onPause() - multitasking: "+multitasking);
		super.onPause(multitasking);
		isVisible = false;
	}

	@Override
	public void onDestroy() {
		JSLog(Log.DEBUG, TAG,"onDestroy()");
		// Stops both protocol timers, interrupts the listener and closes the socket before the
		// check-alive parts are stopped.
		resetMessageLayer();
		if (countDownTimer != null){
			countDownTimer.cancel();
		}

		stopCheckAliveTimer();

		if (screenLock != null && screenLock.isHeld()) {
			screenLock.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Every handled or unknown action ends with a NO_RESULT kept open, so each JavaScript
		// callback can still receive later results; any exception makes execute return false.
		PluginResult r;
		String callBckId = callbackContext.getCallbackId();

		try {
			if (action == null) {
				JSLog(Log.ERROR,TAG, "PluginResult execute: action==null");
				return false;
			}

			JSLog(Log.DEBUG,TAG, DBG_START_END+"execute ACTION: "+action);

			if (action.equals("startPinging")) {
				/**
				 * (Re)start sending ping messages
				 */
				JSLog(Log.DEBUG,TAG, "---startPinging: " + callBckId);
				// Cancels any earlier ping timer and starts a new one; it does nothing when
				// properties are missing or the ping interval is not positive.
				startTimerPing();
				JSLog(Log.DEBUG,TAG, "---startPinging END---");

			} else if (action.equals("logout")) {
				/**
				 * Stop messaging and pinging
				 */
				JSLog(Log.DEBUG,TAG, "---logout: " + callBckId);

				resetMessageLayer();

				JSLog(Log.DEBUG,TAG, "---logout END---");
				MainActivity activity = (MainActivity) this.cordova.getActivity();

			} else if (action.equals("setDebug")) {
				JSLog(Log.DEBUG,TAG, "---setDebug: " + callBckId + " enabled: " + args.getBoolean(0));
				if(mProp != null) {
					mProp.debugEnabled = args.getBoolean(0);
				}
				JSLog(Log.DEBUG,TAG, "---setDebug END---");

			} else if (action.equals("resetMessageLayer")) {
				JSLog(Log.DEBUG,TAG, "---reset MessageLayer: ");
				resetMessageLayer();
				JSLog(Log.DEBUG,TAG, "---reset MessageLayer END---");

			} else if (action.equals("initMessageLayer")) {
				JSLog(Log.DEBUG,TAG, "---initMessageLayer: " + callBckId);
				if(args == null) {
					JSLog(Log.ERROR,TAG,"initMessageLayer: arg1==null");

				} else if (callBckId == null) {
					JSLog(Log.ERROR,TAG,"initMessageLayer: arg2==null");

				} else {
					// Reset comes first so the old socket, listener and timers are gone and both
					// sequence counters restart before the new properties apply.
					resetMessageLayer();
					check_server_list_once = true;
					mProp = new MessageLayerProperties(args, false);
					mInitCallback = callbackContext;
					// startListening needs mProp to be set, so it must follow the properties
					// assignment.
					startListening();
					/* PluginCallback */ r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-initmsg done",0));
					r.setKeepCallback(true);
					callbackContext.sendPluginResult(r); //Cordova Callback
					JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " +  callBckId );
					JSLog(Log.DEBUG,TAG, "---initMessageLayer END---");
				}
			} else if (action.equals("sendMessage")) {
				//arg1: body
				JSLog(Log.DEBUG,TAG, "---sendMessage: " + callBckId);

				if (args == null) {
					JSLog(Log.ERROR,TAG, "---sendMessage: arg1==null");

				} else if (callBckId == null) {
					JSLog(Log.ERROR,TAG, "---sendMessage: arg2==null");

				} else {
					// The sequence number is taken before queuing; the first argument is the body,
					// and this call's callback later receives the ACK body or "-msg deleted".
					MsgDs m = new MsgDs(getNextSendSequenceNr(), args.getString(0), callbackContext);
					mMessageQueue.add(m);
					// Only a queue that was empty needs a new timer; with entries already waiting,
					// a running timer or the ACK handler moves on to later entries.
					if (mMessageQueue.size() == 1) {
						startTimerSend();
					}
					JSLog(Log.DEBUG,TAG, "---sendMessage END---");
				}
			}else if (action.equals("initCheckAlive")) {
				// Starts the 30 s life-sign requests on this callback.
				startCheckAliveTimer(callbackContext);

			} else if (action.equals("stillAlive")) {
				// JavaScript's answer to "-requestLifeSign"; it cancels the pending countdown.
				receivedLifeSign();
			}

			r = new PluginResult(PluginResult.Status.NO_RESULT);
			r.setKeepCallback(true);
			callbackContext.sendPluginResult(r);

		} catch (Exception e) {
			String exMsg = "PluginResult execute: " + e.getMessage();
			JSLog(Log.ERROR,TAG,exMsg);
			return false;
		}
		return true;
	}

	// =========================================================================================================
	// MESSAGE SENDING AND RECEIVING
	// =========================================================================================================
	private synchronized int getNextSendSequenceNr() {
		// Wraps from 32767 to 1, so 0 is never handed out: an ACK carrying receive number 0 is
		// treated as a ping ACK.
		mLastSendSeqNr++;
		if (mLastSendSeqNr >= 32768) { // 32768 = 2^15
			mLastSendSeqNr = 1;
		}
		return mLastSendSeqNr;
	}

	private int getLastlocalPort(){
		// Returns 0 when no port was ever stored.
		int res = sharedPreferences.getInt(STR_LOCAL_UDP_PORT,0);
		Log.d(TAG, "getLastlocalPort() " + res);
		return res;
	}

	/**
	 * Written asynchronously through apply; 0 clears the remembered port.
	 */
	private void setLastlocalPort(int port) {
		Log.d(TAG, "setLastlocalPort() " + port);
		SharedPreferences.Editor et = sharedPreferences.edit();
		et.putInt(STR_LOCAL_UDP_PORT, port);
		et.apply();
	}

	public void openDatagramSocketIfClosed() {
		try {
			// Reuses an open socket. Otherwise it binds the remembered port so the server sees the
			// same endpoint, e.g. a stored 50123 binds 50123, while 0 lets the system choose.
			if (mDatagramSocket == null || mDatagramSocket.isClosed()) {
				/* Debug */JSLog(Log.DEBUG,TAG, "---openDatagramSocket()");
				if (getLastlocalPort() !=0) {
					mDatagramSocket = new DatagramSocket(getLastlocalPort());
				} else {
					mDatagramSocket = new DatagramSocket();
				}
				Log.d(TAG, "openDatagramSocketIfClosed() LocalPort: " + mDatagramSocket.getLocalPort());
			}
		} catch (SocketException e) {
			String exMsg = "Exception while opening DatagramSocket: " + e.getMessage();
			/* Error */JSLog(Log.ERROR,TAG, exMsg);
			try {
				//if local socket cannot be opened, create new one
				setLastlocalPort(0);
				mDatagramSocket = new DatagramSocket();
			} catch (Exception ex) {
				exMsg = "Exception while opening DatagramSocket: " + ex.getMessage();
				/* Error */
				JSLog(Log.ERROR, TAG, exMsg);
			}
		}
	}

	public void startListening() {
		/* Debug */JSLog(Log.DEBUG,TAG, "---startListening()");
		// At most one listener is started, and only after initMessageLayer has set the properties.
		if (listenerThread == null && mProp != null) {
			openDatagramSocketIfClosed();
			listenerThread = new ListenerThread();
			listenerThread.start();
		}
	}

	/**
	 * Blocks in receive and parses each packet. Interrupting alone does not end a blocked receive;
	 * resetMessageLayer closes the socket, receive then throws, and the loop ends once the field
	 * is null.
	 */
	public class ListenerThread extends Thread {
		public ListenerThread() {
			super(THREAD_NAME);
		}

		@Override
		public void run() {
			String exMsg = "";
			// One buffer is reused for every packet; each iteration wraps it in a fresh
			// DatagramPacket of full length.
			byte[] lMessage = new byte[1052];
			// The loop re-reads the field each time, so a socket replaced by the ping timer is
			// used on the next receive.
			while ((mDatagramSocket != null) && (!Thread.currentThread().isInterrupted())) {
				try {
					DatagramPacket lPacket = new DatagramPacket(lMessage, lMessage.length);
					if (mDatagramSocket != null && !mDatagramSocket.isClosed()) {
						mDatagramSocket.receive(lPacket);
						readFromDatagram(lPacket);
					}
				} catch (IOException e) {
					exMsg = "Exception while receiving DatagramSocket: " + e.getMessage();
					/* Error */JSLog(Log.ERROR,TAG, exMsg);
					e.printStackTrace();
				} catch (Exception e) {
					exMsg = "Exception while receiving DatagramSocket: " + e.getMessage();
					/* Error */JSLog(Log.ERROR,TAG, exMsg);
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads the header from fixed offsets: send sequence at bytes 12–15, receive sequence at
		 * 16–19, the flag at byte 20, body length at 22–25 and the body from byte 27. A flag byte
		 * equal to 1 marks an ACK; any other value marks a server message.
		 */
		private void readFromDatagram(final DatagramPacket datagramPacket) {
			String exMsg = "";
			int lFlags = 0;
			int lSendSequenceNr = 0;
			int lReceiveSequenceNr = 0;
			byte[] lFoo;
			boolean lAcknowledge = false;
			PluginResult r = null;
			int lBodyLength = 0;
			CallbackContext lCallbackObjectRec = null;
			boolean lSendNext = false;

			byte[] lMessage = datagramPacket.getData();

			// skip the first 12 bytes
			byte[] lSendSeqBytes = Arrays.copyOfRange(lMessage, 12, 16);
			byte[] lReceiveSeqBytes = Arrays.copyOfRange(lMessage, 16, 20);
			byte[] lFlagBytes = Arrays.copyOfRange(lMessage, 20, 21);
			lFoo = Arrays.copyOfRange(lMessage, 22, 26);
			
			try {
				lFlags = (lFlagBytes[0] == 1) ? 1 : 0;
				lAcknowledge = (lFlags == 1);
				lSendSequenceNr = Global.intFromCStyle(lSendSeqBytes);
				lReceiveSequenceNr = Global.intFromCStyle(lReceiveSeqBytes);
				lBodyLength = Global.intFromCStyle(lFoo);
				// The body must fit in the buffer: with 1052 bytes the largest accepted length is
				// 1052 − 27 = 1025; anything else aborts the packet before any state changes.
				if (lBodyLength < 0 || lBodyLength > lMessage.length - 27) {
					throw new IOException("Invalid body length: " + lBodyLength);
				}

				String lMsgBody = new String(Arrays.copyOfRange(lMessage, 27, 27 + lBodyLength), "UTF-8");
				// Only a datagram with a valid header refreshes the silence clock used by the ping
				// timer.
				mLastMessageReceived = Calendar.getInstance().getTimeInMillis();

				if(connection_error_sent){
					/* PluginCallback */r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-connection ok",0));
					r.setKeepCallback(true);
					mInitCallback.sendPluginResult(r); //Cordova Callback
					Log.v("LOG", "------------> sent -connection ok " + mInitCallback.getCallbackId());
					/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " + mInitCallback.getCallbackId()+ " seqNrFromSentPkg: "+lReceiveSequenceNr);
					connection_error_sent = false;

					// Local broadcast so other components of the app learn that the link is back.
					LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(new Intent("connection_ok"));

				}

				// =========================================================================================================
				// PING ACK RECEIVED
				// =========================================================================================================
				if (lAcknowledge && lReceiveSequenceNr == 0) {
					/*Debug */JSLog(Log.DEBUG,TAG, DBG_IN + " ACK (PING)");

					// Only the first ping ACK after init or a server switch is reported; storing
					// the port lets a reopened socket keep the same local endpoint.
					if (!received_first_ping_ack) {
						/* PluginCallback */r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-ping ack", 0));
						r.setKeepCallback(true);
						mInitCallback.sendPluginResult(r); //Cordova Callback
						Log.v("LOG", "------------> sent -ping ack " + mInitCallback.getCallbackId());
						/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage() + " callBckId: " + mInitCallback.getCallbackId() + " seqNrFromSentPkg: " + lReceiveSequenceNr);
						received_first_ping_ack = true;
						setLastlocalPort(mDatagramSocket.getLocalPort());
					}
					// =========================================================================================================
					// OTHERS ACK ~login ACK~ and MESSAGES RECEIVED
					// =========================================================================================================
				} else {
					// Peeked, not removed: the head leaves the queue only if this datagram's
					// receive number matches it.
					MsgDs m = mMessageQueue.peek();

					// Any ACK other than a ping ACK confirms login, even when it matches no queued
					// message.
					if (lAcknowledge && !received_first_msg_ack) {
						JSLog(Log.DEBUG, TAG, DBG_IN + " ACK(" + lSendSequenceNr + ") for MSG(" + lReceiveSequenceNr + ") - LOGIN");
						/* PluginCallback */r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-login done",0));
						r.setKeepCallback(true);
						mInitCallback.sendPluginResult(r); //Cordova Callback
						Log.v("LOG", "------------> sent -login done " + mInitCallback.getCallbackId());
						/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " + mInitCallback.getCallbackId()+ " seqNrFromSentPkg: "+lReceiveSequenceNr);
						received_first_msg_ack = true;
						check_server_list_once = false;
					}
					lSendNext = false;

					// On a match the retry timer is stopped and the head dequeued; if more are
					// waiting, the timer restarts after handling so the next head goes out.
					if (lReceiveSequenceNr >= 0 && m != null && m.getSeqNr() == lReceiveSequenceNr) {
						stopTimerSend(false);
						m = mMessageQueue.poll();

						if (mMessageQueue.size() > 0) {
							lSendNext = true;
						}
						JSLog(Log.DEBUG,TAG,"---removing Msg from Queue - seqNr: "+m.getSeqNr()+" size: "+mMessageQueue.size());
					} else {
						// With no match, the result falls back to the init callback below.
						m = null;
					}
					// =========================================================================================================
					// ACK RECEIVED
					// =========================================================================================================
					if (lAcknowledge) {
						//-set callback
						if (m != null && m.getCallbackObject()!=null) {
							// The ACK body goes to the callback of the message it acknowledges,
							// e.g. an ACK for receive number 7 reaches the sendMessage call that
							// got number 7.
							lCallbackObjectRec = m.getCallbackObject();
						} else {
							lCallbackObjectRec = mInitCallback;
						}

						JSLog(Log.DEBUG, TAG, DBG_IN + " ACK(" + lSendSequenceNr + ") for MSG(" + lReceiveSequenceNr + ") = " + lMsgBody);

						/* PluginCallback */
						r = new PluginResult(PluginResult.Status.OK, lMsgBody);
						r.setKeepCallback(true);
						lCallbackObjectRec.sendPluginResult(r); //Cordova Callback
						/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " + lCallbackObjectRec.getCallbackId()+ " seqNrFromSentPkg: "+lReceiveSequenceNr);
					} else {

						//-set callback
						if (m != null && m.getCallbackObject() != null) {
							lCallbackObjectRec = m.getCallbackObject();
						} else {
							lCallbackObjectRec = mInitCallback;
						}

						/*Debug */JSLog(Log.DEBUG,TAG, DBG_IN + " MSG(" + lSendSequenceNr + ") for MSG(" + lReceiveSequenceNr + ") = " + lMsgBody);

						// Such a message brings the app forward and turns the screen on before
						// JavaScript receives it.
						if (isOrderHeader(lMsgBody)) {
							// order header is received -> put app in foreground and wake up screen!
							bringAppToForeground(true);
						}

						/* PluginCallback */r = new PluginResult(PluginResult.Status.OK, lMsgBody);
						r.setKeepCallback(true);
						/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " + lCallbackObjectRec.getCallbackId()+ " seqNrFromSentPkg: "+lReceiveSequenceNr);

						// A server number of 0 after higher ones restarts duplicate tracking: with
						// a last value of 57, an incoming 0 sets -1 and is then accepted as new.
						if (lSendSequenceNr == 0 && mLastServerSeqNr > 0) {
							mLastServerSeqNr = -1;
						}
						// Lower numbers were already handled and are dropped without an ACK; e.g.
						// with last value 5, an incoming 4 is ignored.
						if (lSendSequenceNr < mLastServerSeqNr) {
							//do nothing
							/*Debug */JSLog(Log.DEBUG,TAG,"--");
							/*Debug */JSLog(Log.DEBUG,TAG,"-- already received! - seqNrToAcknowledge: "+lSendSequenceNr+" mLastServerSeqNr: "+mLastServerSeqNr);
							/*Debug */JSLog(Log.DEBUG,TAG,"--");
						} else if (lSendSequenceNr == mLastServerSeqNr) {
							// An equal number means the server did not get our ACK, so it is
							// re-acked without passing the body to JavaScript again.
							m = new MsgDs(mLastSendSeqNr, lCallbackObjectRec, lSendSequenceNr);
							send(mDatagramSocket, m);
						} else {
							/* PluginCallback */lCallbackObjectRec.sendPluginResult(r); //Cordova Callback
							m = new MsgDs(mLastSendSeqNr, lCallbackObjectRec, lSendSequenceNr);
							send(mDatagramSocket, m);
							mLastServerSeqNr = lSendSequenceNr;
						}
					}

					//-Send next message
					if (lSendNext) {
						// Restarts the send timer for the new queue head after the matched message
						// was removed.
						startTimerSend();
					}
				}
			} catch (Exception e) {
				exMsg = "Exception in readFromDatagram: " + e.getMessage();
				/* Error */JSLog(Log.ERROR,TAG, exMsg);
				e.printStackTrace();
			}
		}

		/**
		 * True only for a string longer than 10 characters that starts with "{7", ends with a
		 * carriage return and has 'U' or 'V' at index 9.
		 */
		private boolean isOrderHeader(String s) {
			boolean res = false;
			if ((s.startsWith("{7") && s.endsWith("\r")) && s.length()>10) {
				char command = s.charAt(9);
				if (command == 'U' || command =='V') {
					res = true;
				}
			}
			return res;
		}
	}
	// =========================================================================================================
	// PING TIMER
	// =========================================================================================================
	private void startTimerPing() {
		/*Debug */JSLog(Log.DEBUG,TAG, "---startTimerPing()");
		// Backdating by one ping interval makes the first tick, 100 ms later, already count the
		// interval as elapsed.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		mLastMessageReceived = currentTime - (mProp == null ? 0 : mProp.pingInterval);
		// Cancels an earlier ping timer so only one runs.
		stopTimerPing(true);
		if (mProp != null && mProp.pingInterval > 0) {
			openDatagramSocketIfClosed();
			mPingTimer = new Timer();
			// Ticks every 2.5 s whatever the ping interval; the task decides whether to ping, so
			// with a 10000 ms interval an acked link pings about every 10 to 12.5 s.
			mPingTimer.schedule(new PingTimerTask(), 100, 2500);
		}
	}
	private boolean stopTimerPing(boolean pDontWriteDebug) {
		boolean res = false;
		if (!pDontWriteDebug) {
			JSLog(Log.DEBUG,TAG, "---stopTimerPing()");
		}
		// Cancel stops future runs; purge drops the cancelled task, and the field is cleared so
		// start can tell no timer exists.
		if (mPingTimer != null) {
			mPingTimer.cancel();
			mPingTimer.purge();
			mPingTimer = null;
			res = true;
		}
		return res;
	}


	/**
	 * Runs three checks per tick: report a lost connection, switch servers while silence lasts,
	 * then send a ping if one is due.
	 */
	private class PingTimerTask extends TimerTask {
		public void run() {
			try {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				// Silence means no valid datagram for pingInterval × pingRetryMax, e.g. 10000 × 3
				// = 30 s; the error is reported only once until a datagram arrives.
				if (mLastMessageReceived+ (mProp.pingInterval*mProp.pingRetryMax) < currentTime) {
					if(!connection_error_sent){
						// The err field carries the 1–4 code from getDataConnectionError.
						PluginResult r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-connection error",getDataConnectionError(cordova.getContext())));
						r.setKeepCallback(true);
						mInitCallback.sendPluginResult(r); //Cordova Callback
						Log.v("LOG", "------------> sent -connection error " + mInitCallback.getCallbackId());
						/*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + PluginResult.Status.OK + " msg: -connection error callBckId: " + mInitCallback.getCallbackId());
						connection_error_sent = true;

						LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(new Intent("connection_lost"));

						bringAppToForeground(true);

						// Forgets the remembered port so later attempts use fresh ephemeral
						// sockets.
						setLastlocalPort(0);
					}

				}
				if (mLastMessageReceived + (mProp.pingInterval*mProp.pingRetryMax) < currentTime) {
					boolean lStopSwitch = false;
					try {
						// A false result from switchToNextServer means there is no further server
						// to try, so the layer reports that and resets.
						lStopSwitch = !mProp.switchToNextServer(check_server_list_once);
					} catch (JSONException e) {
						String exMsg = "Error switching to next server: " + e.getMessage();
						/* Error */JSLog(Log.ERROR,TAG, exMsg);
					}

					if (lStopSwitch) {
						PluginResult r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-server switch stopped", 0));
						r.setKeepCallback(true);
						mInitCallback.sendPluginResult(r); //Cordova Callback
						resetMessageLayer();
					} else {
						/* Error */JSLog(Log.ERROR,TAG, "---switching Server IP:" + mProp.serverIP + " Port:" + mProp.serverPort);
						/* PluginCallback */
						PluginResult r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-server switch", 0));
						r.setKeepCallback(true);
						mInitCallback.sendPluginResult(r); //Cordova Callback
						Log.v("LOG", "------------> sent -server switch " + mInitCallback.getCallbackId());
						/*Debug */JSLog(Log.DEBUG, TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage() + " callBckId: " + mInitCallback.getCallbackId());
						// Restarting the silence window means the next switch waits a full
						// pingInterval × pingRetryMax; clearing both flags makes ping ACK and
						// login get reported again for the new server.
						mLastMessageReceived = currentTime;
						received_first_ping_ack = false;
						received_first_msg_ack = false;

						setLastlocalPort(0);
					}
				}
				// Pings once the interval has passed, or on every tick until the first ping ACK
				// arrives.
				if (mLastMessageReceived + mProp.pingInterval < currentTime || !received_first_ping_ack) {
					MsgDs lPing = new MsgDs(mInitCallback);
					// With no remembered port, each unanswered ping replaces the socket with a new
					// ephemeral one; the listener moves to it after its receive on the closed
					// socket fails.
					if (!received_first_ping_ack && getLastlocalPort() == 0) {
						mDatagramSocket.close();
						mDatagramSocket = new DatagramSocket();
						Log.d(TAG, "PingTimerTask: New Local Port: " + mDatagramSocket.getLocalPort());
					}
					send(mDatagramSocket, lPing);
				}

			} catch (Exception e) {
				String exMsg = "Exception in PingTimerTask: " + e.getMessage();
				/* Error */JSLog(Log.ERROR,TAG, exMsg);
				e.printStackTrace();
			}
		}
	}
	// =========================================================================================================
	// SEND TIMER
	// =========================================================================================================
	private void startTimerSend() {
		/*Debug */JSLog(Log.DEBUG,TAG, "---startTimerSend()");
		// Cancels an earlier send timer so that only one ever retransmits the head.
		stopTimerSend(true);

		if ((mProp != null) && mProp.sendRetryInterval > 0) {
			openDatagramSocketIfClosed();
			mSendTimer = new Timer();
			// First attempt 100 ms after the start, then every sendRetryInterval.
			mSendTimer.schedule(new SendTimerTask(), 100, mProp.sendRetryInterval);
		}
	}

	/**
	 * Same cancel, purge and clear steps as stopTimerPing, for the send timer.
	 */
	private boolean stopTimerSend(boolean pDontWriteDebug) {
		boolean res = false;

		if (!pDontWriteDebug) {
			JSLog(Log.DEBUG,TAG, "---stopTimerSend()");
		}
		if (mSendTimer != null) {
			mSendTimer.cancel();
			mSendTimer.purge();
			mSendTimer = null;
			res = true;
		}

		return res;
	}

	/**
	 * Sends the queue head on each tick; the queue stays in place while messages are waiting.
	 */
	private class SendTimerTask extends TimerTask {
		public void run() {
			try {
				int queueSize = mMessageQueue.size();
				JSLog(Log.DEBUG, TAG_Queue, "Messages in Queue (before sending): " + mMessageQueue.size());
				MsgDs m = mMessageQueue.peek();
				if ((m != null) && (mProp != null)) {
					// doResend only chooses which of the two retry-count branches runs and what is
					// logged.
					boolean doResend = m.getIsResendNeccessary(mProp);

					// Logs once at half the retry limit, using integer division, e.g. a limit of 7
					// logs at 3 transmissions.
					if(doResend && m.getTransmitCount()==mProp.sendRetryMax/2){
						JSLog(Log.DEBUG,TAG_Queue, "---sendRetryMax for seqNr: "+m.getSeqNr()+ " has reached "+mProp.sendRetryMax/2+" retrys");

					} else if (doResend && m.getTransmitCount()> mProp.sendRetryMax) {
						JSLog(Log.DEBUG,TAG_Queue, "---sendRetryMax for seqNr: "+m.getSeqNr()+ " has reached maximum, deleting from queue");

						m = mMessageQueue.poll();

						// send a connection error if message layer couldn't send a message
                        PluginResult r = new PluginResult(PluginResult.Status.OK, getMsgLayJsonResStr("-connection error",getDataConnectionError(cordova.getContext())));
                        r.setKeepCallback(true);
                        mInitCallback.sendPluginResult(r); //Cordova Callback

                        PluginResult rDeleted = new PluginResult(PluginResult.Status.ERROR, "-msg deleted");
						rDeleted.setKeepCallback(true);
						m.getCallbackObject().sendPluginResult(rDeleted); //Cordova Callback
                        /*Debug */JSLog(Log.DEBUG,TAG, DBG_CS + " status: " + r.getStatus() + " msg: " + r.getMessage()+ " callBckId: " + mInitCallback.getCallbackId());

                        // Makes the next valid datagram report "-connection ok", as in the ping
                        // path.
                        connection_error_sent = true;
                        Intent intent = new Intent("connection_lost");
                        LocalBroadcastManager.getInstance(cordova.getActivity().getApplicationContext()).sendBroadcast(intent);
                        bringAppToForeground(true);
					}
					JSLog(Log.DEBUG,TAG_Queue, "  -msg: "+m.getSeqNr()+" isPing: "+m.getIsPing()+" isAck: "+m.getDoAcknowledge()+" callBckId: "+m.getCallbackObject().getCallbackId()+" data: "+m.getData() + " send: "+doResend);

					send(mDatagramSocket, m);
				}

			} catch (Exception e) {
				String exMsg = "Exception in SendTimerTask: " + e.getMessage();
				/* Error */JSLog(Log.ERROR,TAG, exMsg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized because the ping timer, send timer and listener all send on the same socket.
	 */
	private synchronized void send(final DatagramSocket pSocket, final MsgDs pOutgoing) {
		String lHostName = "";
		try {
			// Counted before the checks, so even failed attempts count toward sendRetryMax.
			pOutgoing.updateTransmitCount();
			if (pSocket == null) {
				throw new Exception("DatagramSocket is null!");
			} else if (mProp == null) {
				throw new Exception("MessageLayerProperties is null!");
			}

			if (pOutgoing.getIsPing()) {
				/*Debug */JSLog(Log.DEBUG,TAG, DBG_OUT + " PING("+pOutgoing.getSeqNr()+"|" + mProp.serverIP + ":" + mProp.serverPort+") LocalPort: "+pSocket.getLocalPort());
			} else if (pOutgoing.getDoAcknowledge()) {
				/*Debug */JSLog(Log.DEBUG,TAG, DBG_OUT + " ACK(" + pOutgoing.getSeqNr() + ") for MSG(" + pOutgoing.getSeqNrToAcknowledge() + ")");
			} else {
				/*Debug */JSLog(Log.DEBUG,TAG, DBG_OUT + " MSG(" + pOutgoing.getSeqNr() + ") callBckId: "+pOutgoing.getCallbackObject().getCallbackId());
			}

			InetAddress lInetAddress = null;
			lHostName = mProp.serverIP;
			// Resolved on every send, so a server change made by switchToNextServer applies to the
			// next packet.
			lInetAddress = InetAddress.getByName(lHostName);

			byte[] lBuffer = pOutgoing.getBuffer(mProp);
			DatagramPacket lDatagramPacket = new DatagramPacket(lBuffer, lBuffer.length, lInetAddress, mProp.serverPort);

			pSocket.send(lDatagramPacket);
			// The transmit time is updated only after a successful send; any failure is logged and
			// swallowed, and the caller retries on its next tick.
			pOutgoing.updateTransmitInMillis();

		} catch (UnknownHostException e) {
			String exMsg = "UnknownHostException in send: " + e.getMessage();
			/* Error */JSLog(Log.ERROR,TAG, exMsg);
		} catch (IOException e) {
			String exMsg = "IOException in send: " + e.getMessage();
			/* Error */JSLog(Log.ERROR,TAG, exMsg);
		} catch (Exception e) {
			String exMsg = "Exception in send: " + e.getMessage();
			/* Error */JSLog(Log.ERROR,TAG, exMsg);
		}
	}

	// =========================================================================================================
	// JAVA SCRIPT RESULT
	// =========================================================================================================
	private String getMsgLayJsonResStr(final String res, final int err) {
		String pResult = "";
		try {
			JSONObject json = new JSONObject();
			json.put("res", res);
			json.put("err", err);
			pResult = json.toString();

		} catch (Exception e) {
			Log.e(TAG, "getMsgLayJsonResStr()" + e);
		}
		return pResult;
	}

	private static boolean isAirplaneModeOn(Context context) {
		boolean res = false;
		try {
			// Uses 0 when the setting is missing, which counts as off.
			res = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}catch (Exception e){
			Log.e(TAG, "isAirplaneModeOn() " +e);
		}
		return res;
	}
	/**
	 * Calls a hidden ConnectivityManager method by reflection. Any failure returns false, which
	 * getDataConnectionError reads as mobile data disabled.
	 */
	private static boolean isMobileDataEnabled(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean enabled = false;

		try{
			Class<?> classCM = Class.forName(cm.getClass().getName());
			Method methodNet = classCM.getDeclaredMethod("getMobileDataEnabled");
			methodNet.setAccessible(true);
			enabled = (Boolean)methodNet.invoke(cm);
		}catch(Exception e){
			enabled = false; //just assume that no mobile data is enabled if there is an error
		}
		return enabled;
	}
	private static boolean isSimCardPresent(Context context) {
		boolean res = true;
		try{
			TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A lookup failure assumes a SIM is present.
			res = telMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
		}catch (Exception e){
			res = true;
		}
		return res;
	}
	private static boolean isWlanEnabled(Context context){
		boolean result = true;
		try {
			WifiManager wifiMgr = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// A lookup failure assumes WLAN is enabled, so code 3 is then never chosen.
			result = wifiMgr.isWifiEnabled();
		}catch (Exception e) {
			result = true;
		}
		return result;
	}
	/* return value:
	   1 = airplane mode is on
	   2 = SIM card present but mobile data disabled
	   3 = WLAN disabled
	   4 = connection error (default)
	 */
	private static int getDataConnectionError(Context context){
		// Checked in order and the first match wins: e.g. airplane mode off, SIM present and
		// mobile data off gives 2 even with WLAN off.
		return isAirplaneModeOn(context)?1:(isSimCardPresent(context) && !isMobileDataEnabled(context))?2:(!isWlanEnabled(context))?3:4;
	}

	// =========================================================================================================
	// OTHERS
	// =========================================================================================================
	public void resetMessageLayer() {
		/* Debug */JSLog(Log.DEBUG,TAG, "resetMessageLayer()");
		// Timers stop first so no task uses the socket while it is being closed.
		stopTimerPing(false);
		stopTimerSend(false);
		if (listenerThread != null) {
			// Interrupt plus the socket close below make the listener's loop end.
			listenerThread.interrupt();
			listenerThread = null;
		}
		if (mDatagramSocket != null) {
			if (mDatagramSocket.isConnected())
				mDatagramSocket.disconnect();
			if (!mDatagramSocket.isClosed())
				mDatagramSocket.close();

			mDatagramSocket = null;
		}

		// A null mProp makes startListening and both timer starts do nothing until
		// initMessageLayer runs again.
		mProp = null;

		mMessageQueue = new ConcurrentLinkedQueue<>();
		mLastSendSeqNr = 0;
		mLastServerSeqNr = -1;
		// connection_error_sent and check_server_list_once are left as they are.
		received_first_ping_ack = false;
		received_first_msg_ack = false;
	}

	/**
	 * Writes to logcat only while properties exist and debugEnabled is true, so before init or
	 * after a reset all of its output is dropped; plain Log calls elsewhere still appear.
	 */
	private void JSLog(int Status, String Tag, String message){
		/* PluginCallback */
		String jsLog = message;

		if(mProp != null){

			if (mProp.debugEnabled) {
				switch (Status) {
					case Log.DEBUG:
						Log.d(Tag, jsLog);
						break;
					case Log.ERROR:
						Log.e(Tag, jsLog);
						break;
					case Log.WARN:
						Log.w(Tag, jsLog);
						break;
					case Log.INFO:
						Log.i(Tag, jsLog);
						break;
					case Log.VERBOSE:
						Log.v(Tag, jsLog);
						break;
				}
			}
		}

	}

	/**
	 * Cancel then start restarts the 5 s countdown from its full length.
	 */
	private void waitForLifeSign( int timeout){
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer.start();
		}
	}

	private void receivedLifeSign(){
		Log.d(TAG, "receivedLifeSign...");
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
	}

	/**
	 * Asks for a life sign every 30 s, starting 30 s from now; if stillAlive does not arrive
	 * within 5 s, onFinish brings the app forward without turning the screen on.
	 */
	private void startCheckAliveTimer( CallbackContext callbackContext){
		JSLog(Log.DEBUG, TAG, "---startCheckAliveTimer()");
		mChkAliveCallback = callbackContext;
		mAliveTimer = new Timer();
		mAliveTimer.schedule(new CheckAliveTimerTask(), 30000, 30000);

		countDownTimer = new CountDownTimer(5000, 1000){ //wait max 5 seconds for web alive sign
			@Override
			public void onFinish() {
				Log.e(TAG, "WebView is dead!...");
				bringAppToForeground(false);
			}
			@Override
			public void onTick(long l) {}
		};
	}

	/**
	 * Cancel, purge and clear as for the other timers; the countdown itself is cancelled
	 * separately by onDestroy.
	 */
	private boolean stopCheckAliveTimer() {
		JSLog(Log.DEBUG, TAG, "---stopCheckAliveTimer()");
		boolean res = false;
		if (mAliveTimer != null) {
			mAliveTimer.cancel();
			mAliveTimer.purge();
			mAliveTimer = null;
			res = true;
		}
		return res;
	}

	private class CheckAliveTimerTask extends TimerTask {
		public void run() {
			try {
				if(mChkAliveCallback != null) {
					Log.d(TAG, "requestLifeSign()...");
					PluginResult r;
					// The countdown is restarted before the request is sent, so an answer cannot
					// arrive before the timing begins.
					waitForLifeSign(10000);
					r = new PluginResult(PluginResult.Status.OK, "-requestLifeSign");
					r.setKeepCallback(true);
					mChkAliveCallback.sendPluginResult(r); //Cordova Callback
				}
			} catch ( Exception e) {
				Log.e(TAG, "CheckAliveTimerTask() Exception:"+e);
			}
		}
	}

	/**
	 * putInBackground ends up true only when the app is hidden and the screen stays off: the
	 * activity is launched so it can resume, and onResume then moves it back.
	 */
	void bringAppToForeground(boolean turnScreenOn) {
		Context context = cordova.getActivity().getApplicationContext();
		PowerManager pm = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);

		if (isVisible) {
			putInBackground = false;
		} else {
			if (turnScreenOn) {
				putInBackground = false;
			} else {
				putInBackground = true;
			}
		}

		{
			Log.d(TAG, "Put app in foreground!");
			String packageName = context.getPackageName();
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

			// Brings the existing activity to the front instead of stacking a new instance.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(launchIntent);
		}
		// Window flags must be changed on the UI thread; they let the activity show over the lock
		// screen and turn the display on.
		if (turnScreenOn && !pm.isScreenOn()) {
			Log.d(TAG, "Turn screen on!");
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Window w = cordova.getActivity().getWindow();
					w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					w.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
			});

			PowerManager pm2 = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);

			// Releases an older lock first so at most one is held; onResume and onDestroy release
			// it.
			if (screenLock != null && screenLock.isHeld()) {
				screenLock.release();
			}
			screenLock =pm2.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "fahrerapp:mywakelogtag");
			screenLock.acquire();

			Log.d(TAG, "UNLOCK Screen");
		}
	}

	/**
	 * Static access for other classes; null before initialize and whenever the layer has been
	 * reset but not yet initialised again.
	 */
	public static MessageLayerProperties getMessageLayerProperties(){
		MessageLayerProperties result = null;
		if (instance != null) {
			result = instance.mProp;
		}
		return result;
	}
}
