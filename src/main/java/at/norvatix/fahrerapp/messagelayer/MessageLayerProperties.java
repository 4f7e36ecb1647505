/*
 * Connection and retry settings for the message layer, parsed from a JSON array, with a cursor
 * into parallel host and port lists that selects the current serverIP and serverPort. The
 * constructor sets the first server and a session id from the current time in seconds, and
 * switchToNextServer moves the cursor on. MsgDs reads nVersion, nSessionId, nStationId and
 * sendRetryInterval from here when building and resending frames.
 */
package at.norvatix.fahrerapp.messagelayer;

import android.util.Log;

import at.norvatix.fahrerapp.Global;
import at.norvatix.fahrerapp.MessageLayerHandler;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("WeakerAccess")
public class MessageLayerProperties {

    /**
     * The constructor's debugEnabled parameter shadows this field, so logging there follows the
     * argument while this field keeps its default.
     */
    public boolean debugEnabled = true;
    /**
     * Written as the first four bytes of every frame header by MsgDs.getBuffer.
     */
    public int nVersion = 2;
    public String serverIP;
    public int serverPort;
    public JSONArray hosts;
    public JSONArray ports;
    public int nStationId;
    public int nSessionId;

    public int pingInterval;
    public int pingRetryMax;
    public int sendRetryInterval;
    public int sendRetryMax;

    /**
     * Indexes hosts and ports together, so both arrays must list servers in the same order, with
     * ports at least as long as hosts.
     */
    private int serverIndex = 0;

    public MessageLayerProperties() {
    }

    /**
     * Expects [0] a hosts array, [1] a ports array, [2] the station id, [3] the ping interval in
     * seconds, [4] the ping retry limit, [5] the send retry interval in seconds and [6] the send
     * retry limit. A missing element throws JSONException.
     */
    public MessageLayerProperties(JSONArray jsonString, boolean debugEnabled) throws JSONException {
        {
            hosts = jsonString.getJSONArray(0);
            ports = jsonString.getJSONArray(1);
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "hosts: " + jsonString);
            }
            String strStationId = jsonString.getString(2);
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "stationId: " + strStationId);
            }
            String strPingIntervallInSeconds = jsonString.getString(3);
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "pingIntervalString: " + strPingIntervallInSeconds);
            }

            try {
                // Seconds become milliseconds, so "10" gives 10000; non-numeric text falls back to
                // 5000 ms. Unlike sendRetryInterval there is no lower bound, so "0" stays 0.
                pingInterval = Integer.parseInt(strPingIntervallInSeconds);
                pingInterval *= 1000;
            } catch (NumberFormatException ex) {
                pingInterval = 5000;
            }
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "pingInterval: " + pingInterval);
            }

            try {
                pingRetryMax = Integer.parseInt(jsonString.getString(4));
            } catch (NumberFormatException ex) {
                pingRetryMax = 5;
            }
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "pingRetryMax: " + pingRetryMax);
            }

            try {
                sendRetryInterval = Integer.parseInt(jsonString.getString(5));
                sendRetryInterval *= 1000;
                // Anything under one second, including zero or negative input, is raised to 1000
                // ms; "2" gives 2000.
                if (sendRetryInterval < 1000) {
                    sendRetryInterval = 1000;
                }
            } catch (NumberFormatException ex) {
                sendRetryInterval = 3000;
            }
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "sendRetryInterval: " + sendRetryInterval);
            }

            try {
                sendRetryMax = Integer.parseInt(jsonString.getString(6));
            } catch (NumberFormatException ex) {
                sendRetryMax = 20;
            }
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "sendRetryMax: " + sendRetryMax);
            }

            // platform config

            serverIndex = 0;

            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "serverCount: " + hosts.length());
            }

            // Starts at the first server; an empty hosts array makes getString throw
            // JSONException.
            serverIP = hosts.getString(serverIndex);
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "serverIP: " + serverIP);
            }
            // A non-numeric port or station id is not caught, so NumberFormatException leaves the
            // constructor.
            serverPort = Integer.parseInt(ports.getString(serverIndex));
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "serverPort: " + serverPort);
            }
            nStationId = Integer.parseInt(strStationId);
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "nStationId: " + nStationId);
            }
            // Each construction takes the current Unix second as the session id, so two instances
            // built in the same second share it.
            nSessionId = Global.time();
            if (debugEnabled) {
                Log.i(MessageLayerHandler.TAG, "nSessionId: " + nSessionId);
            }
        }
    }

    /**
     * Moves to the next host and wraps to index 0 after the last. When wrapping with
     * abortOnCircleComplete set, it resets the index and returns false without updating serverIP
     * and serverPort, which keep the last server's values. With three hosts it goes 0→1→2,
     * returning true each time, and the next call returns false with index 0.
     */
    public boolean switchToNextServer(boolean abortOnCircleComplete) throws JSONException {
        if (serverIndex < hosts.length() - 1) {
            serverIndex++;
        } else {
            serverIndex = 0;
            if (abortOnCircleComplete) {
                return false;
            }
        }
        serverIP = hosts.getString(serverIndex);
        serverPort = Integer.parseInt(ports.getString(serverIndex));

        return true;
    }
}
