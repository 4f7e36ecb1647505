/*
 * Builds its whole screen from one SeekBar, places the thumb at the current system brightness
 * scaled to ten levels, and passes each level the user picks on to Knox.
 */
package at.nortatix.knoxcustomization;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.SeekBar;

/**
 * Opened by the "brightness" custom item of the Knox power dialog: a slider for the display brightness
 * levels 1..10, which KnoxStandardSDK.setDisplayBrightness applies.
 */
public class SetBrightnessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title string is looked up by name; 0 means the app has no such string, so the
        // default title is kept.
        int id = getResources().getIdentifier("brightness", "string", getPackageName());
        if (id != 0) {
            setTitle(id);
        }
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(9);
        int current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // Maps the system range 0..255 to 0..9: 128 gives round(5.02) - 1 = 4, shown as level 5,
        // and 0 gives -1, which is clamped to 0.
        seekBar.setProgress(Math.max(0, Math.min(9, Math.round(current / 25.5f) - 1)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user are applied; progress 0..9 becomes level 1..10.
                if (fromUser) {
                    KnoxStandardSDK.setDisplayBrightness(progress + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setContentView(seekBar);
    }
}
