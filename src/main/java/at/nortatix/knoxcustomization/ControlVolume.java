/*
 * Keeps the music stream volume from falling below a floor. It observes every change under the
 * system settings URI. On each change, or when a new floor is set, it raises the music volume to
 * the floor if the volume is lower, and it never lowers the volume. On API 29 and above, if the
 * device is in locked state, the system stream is muted once during construction.
 */
package at.nortatix.knoxcustomization;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import org.apache.cordova.CordovaInterface;

public class ControlVolume extends ContentObserver {

    private static final String TAG = "ControlVolume";


    Activity activity;
    AudioManager mAudioManager;

    private int maxVol;
    private int minVol;

    public ControlVolume(CordovaInterface cordova, int  minVolume)
    {
        // new Handler() binds to the calling thread's looper, and onChange is then delivered on
        // that thread.
        this(new Handler());
        activity = cordova.getActivity();
        activity.getContentResolver().registerContentObserver (Settings.System.CONTENT_URI, true, this);
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // This must be read before setMinVolume runs, because the scaling there depends on it.
        this.maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setMinVolume(minVolume);
        if (Build.VERSION.SDK_INT >= 29 && KnoxCustomizationPlugin.isInLockedState()) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        }
    }

    private ControlVolume(Handler handler)
    {
        super(handler);
    }

    public boolean deliverSelfNotifications ()
    {
        return super.deliverSelfNotifications();
    }

    public void onChange (boolean selfChange)
    {
        super.onChange(selfChange);
        Log.v(TAG,"Settings change detected");
        checkLimit();
    }

    public boolean setMinVolume(int minVolume) {
        // scale the interface range 0..15 to the stream's volume range
        this.minVol = (int) (((float) maxVol / 15.0) * minVolume);
        checkLimit();
        return true;
    }

    private void checkLimit()
    {
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (vol < minVol)
        {
            // FLAG_SHOW_UI shows the volume panel, so the user sees the forced change.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVol, AudioManager.FLAG_SHOW_UI);
        }
    }
}
