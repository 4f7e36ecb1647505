/*
 * Checks the volume rules the Knox plugin applies when the device is already in pro-kiosk mode.
 * System sounds go to 0 as soon as the activity starts. ControlVolume holds music at a minimum,
 * and any lower volume is raised back to it whenever a change to the system settings is seen.
 */
package at.nortatix.knoxcustomization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import at.torvivan.fahrerapp.WebFront;

import com.samsung.android.knox.custom.CustomDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {

    private WebFront front;

    @After
    public void tearDown() {
        KnoxTestDevice.close(front);
    }

    @Test
    public void lockedDeviceMutesSystemSoundsAndKeepsMusicAtTheMinimum() {
        AudioManager am = (AudioManager) KnoxTestDevice.app().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        // Kiosk mode is started before WebFront so that the plugin finds the device locked when it
        // starts.
        CustomDeviceManager.getInstance().getProKioskManager().startProKioskMode("at.torvivan.fahrerapp", "4711");

        front = new WebFront();
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_SYSTEM));

        ControlVolume control = KnoxTestDevice.plugin(front).controlVolume;
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The expected minimum is level/15 of the stream maximum. With setMinVolume(8) and a
        // maximum of 15 this gives 15 / 15.0 * 8 = 8; with a maximum of 30 it gives 16, truncated
        // to int.
        int min = (int) (max / 15.0 * 8);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // With music at 0, setting the minimum raises it at once.
        control.setMinVolume(8);
        assertEquals(min, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a lower volume is raised again once the settings change is seen
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // The change is reported on the system settings URI, and the looper is idled so the
        // observer runs before the assert.
        KnoxTestDevice.app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(min, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A volume above the minimum is left as it is.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        KnoxTestDevice.app().getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
