// Stand-in for com.samsung.android.knox.custom.SystemManager of the Samsung Knox SDK (not served). Network
// type and volumes go to Android (Settings, AudioManager); power off, lock-screen removal, emergency calls and
// the boot animations are only recorded: nothing is powered off, dialled or flashed.
package com.samsung.android.knox.custom;

import android.content.Context;
import android.media.AudioManager;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SystemManager {
    private static final String PREFERRED_NETWORK_MODE = "preferred_network_mode";

    private final Context context;
    private final Map<String, Integer> autoCallNumbers = new LinkedHashMap<>();
    private final List<String> emergencyCalls = new ArrayList<>();
    private int autoCallPickupState;
    private int forceAutoStartUpState;
    private int keyboardMode;
    private int statusBarMode;
    private String statusBarText;
    private boolean lockScreenRemoved;
    private int powerOffRequests;
    private int bootAnimationDelay = -1;
    private boolean shutdownAnimationSet;

    SystemManager(Context context) {
        this.context = context;
    }

    /**
     * Only the delay is kept; the descriptors are never read or installed, and sound is ignored.
     */
    public synchronized int setBootingAnimation(ParcelFileDescriptor animation, ParcelFileDescriptor loop,
                                                ParcelFileDescriptor sound, int delay) {
        if (animation == null || loop == null || delay < 0) {
            return -1;
        }
        bootAnimationDelay = delay;
        return 0;
    }

    public synchronized int setShuttingDownAnimation(ParcelFileDescriptor animation, ParcelFileDescriptor sound) {
        if (animation == null) {
            return -1;
        }
        shutdownAnimationSet = true;
        return 0;
    }

    public synchronized int getMobileNetworkType() {
        return Settings.Global.getInt(context.getContentResolver(), PREFERRED_NETWORK_MODE, 9);
    }

    public synchronized int setMobileNetworkType(int type) {
        return Settings.Global.putInt(context.getContentResolver(), PREFERRED_NETWORK_MODE, type) ? 0 : -1;
    }

    /**
     * answerMode is ignored and no call is answered automatically; only the number and its delay
     * are stored.
     */
    public synchronized boolean addAutoCallNumber(String number, int delay, int answerMode) {
        if (number == null || number.isEmpty() || delay < 0) {
            return false;
        }
        autoCallNumbers.put(number, delay);
        return true;
    }

    public synchronized boolean setAutoCallPickupState(int state) {
        autoCallPickupState = state;
        return true;
    }

    public synchronized int powerOff() {
        powerOffRequests++;
        return 0;
    }

    public synchronized int removeLockScreen() {
        lockScreenRemoved = true;
        return 0;
    }

    public synchronized boolean dialEmergencyNumber(String number) {
        if (number == null || number.isEmpty()) {
            return false;
        }
        emergencyCalls.add(number);
        return true;
    }

    /** Sets the volume of an audio stream, 0 to the stream's maximum. */
    public synchronized int setAudioVolume(int stream, int level) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null || level < 0 || level > am.getStreamMaxVolume(stream)) {
            return -1;
        }
        am.setStreamVolume(stream, level, 0);
        return 0;
    }

    public synchronized int setForceAutoStartUpState(int state) {
        forceAutoStartUpState = state;
        return 0;
    }

    public synchronized int setKeyboardMode(int mode) {
        keyboardMode = mode;
        return 0;
    }

    /**
     * gravity and size are ignored and nothing appears in the status bar; only the text is kept.
     */
    public synchronized int setStatusBarText(String text, int gravity, int size) {
        statusBarText = text;
        return 0;
    }

    public synchronized int setStatusBarMode(int mode) {
        statusBarMode = mode;
        return 0;
    }
}
