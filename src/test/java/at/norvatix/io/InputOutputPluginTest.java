/*
 * Tests that CHANGE_VOLUME in InputOutputPlugin sets the music stream volume and RESET_VOLUME
 * restores the level it had before the change.
 */
package at.norvatix.io;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import at.torvivan.fahrerapp.WebFront;

@RunWith(RobolectricTestRunner.class)
public class InputOutputPluginTest {

    @Test
    public void changeVolumeThenResetRestoresTheFormerVolume() throws Exception {
        WebFront front = new WebFront();
        AudioManager audio = (AudioManager) front.activity.getSystemService(Context.AUDIO_SERVICE);
        // The stream starts at a known 4 and CHANGE_VOLUME 9 sets it to 9. RESET_VOLUME must
        // return it to 4, so the plugin has to remember the earlier level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        WebFront.Calls change = front.exec("InputOutputPlugin", "CHANGE_VOLUME", 9);
        assertEquals(PluginResult.Status.OK.ordinal(), change.last().getStatus());
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        WebFront.Calls reset = front.exec("InputOutputPlugin", "RESET_VOLUME");
        assertEquals(PluginResult.Status.OK.ordinal(), reset.last().getStatus());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
