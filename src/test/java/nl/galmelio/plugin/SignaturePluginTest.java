/*
 * The signature plugin is driven through WebFront.exec. The "new" action shows a DialogFragment
 * under the tag "dialog". The positive button answers OK with a base64 PNG of the pad, the
 * negative button answers ERROR, and "close" dismisses the dialog or is refused when no dialog
 * exists. The tests dispatch touch events to the pad view and click dialog buttons, then idle the
 * main looper so posted work runs before the checks. Native graphics mode is used so that the PNG
 * can be decoded and its pixels read.
 */
package nl.galmelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import at.torvivan.fahrerapp.R;
import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePluginTest {

    /**
     * Statuses are compared as ordinals, because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    /** The dialog of the fragment that the plugin showed under the tag "dialog". */
    private static AlertDialog shownDialog(WebFront front) {
        // Idling first lets the plugin's fragment transaction run; findFragmentByTag only sees
        // transactions that have been executed.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) front.activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    /**
     * One gesture sharing a single down time, with events 10 ms apart, so the pad sees one
     * continuous stroke.
     */
    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 20, 0));
    }

    @Test
    public void signatureIsAnsweredAsPng() throws Exception {
        WebFront front = new WebFront();
        WebFront.Calls c = front.exec("SignaturePlugin", "new", "Sign here", "Receipt", "Done", "Back");
        assertTrue(c.returned);
        AlertDialog dialog = shownDialog(front);
        assertEquals("Sign here", ((TextView) dialog.findViewById(R.id.signature_hint)).getText().toString());
        assertEquals("Done", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Before any button is pressed, the plugin is expected to have sent no result.
        assertNull(c.last());

        View pad = dialog.findViewById(R.id.signature_pad);
        stroke(pad);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OK, c.last().getStatus());
        byte[] png = Base64.decode(c.last().getStrMessage(), Base64.DEFAULT);
        // A PNG file always starts with byte 0x89 followed by the ASCII letter P.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The widths match, so touch coordinates can be used directly as pixel coordinates in the
        // checks below.
        assertEquals(pad.getWidth(), bitmap.getWidth());
        // Ink along both lines of the stroke (10,10)-(60,40)-(90,20), white paper off its box.
        for (int i = 0; i <= 10; i++) {
            // Eleven points on each line; for example i=10 gives (60,40) on the first line and
            // (90,20) on the second. A red value below 128 means dark ink.
            assertTrue(Color.red(bitmap.getPixel(10 + 5 * i, 10 + 3 * i)) < 128);
            assertTrue(Color.red(bitmap.getPixel(60 + 3 * i, 40 - 2 * i)) < 128);
        }
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // The box is the stroke's extent, x 10 to 90 and y 10 to 40, widened by 5 pixels
                // for the line width. Color.WHITE includes full alpha, so transparent pixels would
                // fail this check.
                if (x < 5 || x > 95 || y < 5 || y > 45) {
                    assertEquals(Color.WHITE, bitmap.getPixel(x, y));
                }
            }
        }
        // The positive button also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void defaultsAndCancel() throws Exception {
        WebFront front = new WebFront();
        // With no extra arguments, the hint and button labels take their defaults.
        WebFront.Calls c = front.exec("SignaturePlugin", "new");
        AlertDialog dialog = shownDialog(front);
        assertEquals("Please sign below", ((TextView) dialog.findViewById(R.id.signature_hint)).getText().toString());
        // The empty positive label falls back to the platform's OK, so the driver can confirm.
        assertEquals(front.activity.getString(android.R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ERROR, c.last().getStatus());
        // Cancelling sends exactly one result.
        assertEquals(1, c.count());
    }

    @Test
    public void closeDismissesTheDialogOrIsUnknownWithoutOne() throws Exception {
        WebFront front = new WebFront();
        WebFront.Calls early = front.exec("SignaturePlugin", "close");
        // Before any dialog exists, close is not accepted, and the error message names the action.
        assertFalse(early.returned);
        assertEquals("Unknown action: close", early.last().getStrMessage());

        front.exec("SignaturePlugin", "new", "Sign");
        AlertDialog dialog = shownDialog(front);
        assertTrue(dialog.isShowing());
        // With a dialog showing, close is accepted and the dialog is dismissed.
        WebFront.Calls close = front.exec("SignaturePlugin", "close");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(close.returned);
        assertFalse(dialog.isShowing());
    }
}
