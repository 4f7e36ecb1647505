/*
 * Tests the FahrerappUtils plugin's toast queue and kiosk unlock dialog through UtilsFront, which
 * runs each action on a new MainActivity and drives Robolectric's paused main looper by hand.
 * Before each test the ToastManager singleton is cleared. After each test the looper is idled long
 * enough for queued toasts to run out, and then every activity the test started is destroyed.
 * Toasts are read back from ShadowToast by searching the newest toast's view tree for its text.
 * The NoShell rule refuses process starts while each test runs.
 */
package at.norvatix.utils;

import static at.norvatix.utils.UtilsFront.ERROR;
import static at.norvatix.utils.UtilsFront.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import at.torvivan.fahrerapp.WebFront;

import com.samsung.android.knox.custom.CustomDeviceManager;
import com.samsung.android.knox.custom.ProKioskManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The toast queue of SHOW_TOAST / HIDE_TOAST and the kiosk unlock dialog. */
@RunWith(RobolectricTestRunner.class)
public class FahrerappUtilsToastTest {

    @Rule
    public final NoShell noShell = new NoShell();

    @Before
    public void freshToastManager() throws Exception {
        // ToastManager is a singleton: a toast chain that another test class left running on its
        // own (since reset) looper would keep this one busy.
        Field instance = ToastManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target passed to set is null; setAccessible lets the test
        // write it whatever its declared access.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Lets every queued toast run out, so the next test finds ToastManager idle.
        UtilsFront.idleFor(60000);
        // destroyAll also empties UtilsFront's static list of started fronts, so the next test
        // does not destroy this test's activities again.
        UtilsFront.destroyAll();
    }

    /**
     * One SHOW_TOAST argument: text, type, timeout in milliseconds and the id that HIDE_TOAST
     * later names.
     */
    private static JSONObject toast(String msg, int typ, int tmo, int id) throws Exception {
        return new JSONObject().put("msg", msg).put("typ", typ).put("tmo", tmo).put("id", id);
    }

    /**
     * Depth-first search that returns the text of the first TextView found. A group without any
     * TextView yields null, so the loop goes on to the next sibling; a view that is neither type
     * also yields null.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String found = text(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shown() {
        // Fails with a NullPointerException when no toast has been shown yet.
        return text(ShadowToast.getLatestToast().getView());
    }

    @Test
    public void toastsQueueAndStayForTheirTimeout() throws Exception {
        UtilsFront u = new UtilsFront();
        // SHOW_TOAST sends no plugin result, so the Calls record stays empty.
        assertEquals(0, u.exec("SHOW_TOAST", toast("Auftrag 17", 1, 3000, 7)).count());
        UtilsFront.idle();
        assertEquals("Auftrag 17", shown());
        // Type 1 with a 3000 ms timeout is expected to use LENGTH_LONG; the next test expects type
        // 2 to use LENGTH_SHORT.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        u.exec("SHOW_TOAST", toast("Funkruf", 3, 2000, 8));
        // The count is taken before the clock moves, so the check after one second sees only
        // re-shows of the first toast.
        int count = ShadowToast.shownToastCount();
        UtilsFront.idleFor(1000);
        // Re-shown every second while its time runs; the second one waits.
        assertTrue(ShadowToast.shownToastCount() > count);
        // After 1000 of the first toast's 3000 ms it is still the newest toast, so "Funkruf" is
        // still waiting.
        assertEquals("Auftrag 17", shown());

        UtilsFront.idleFor(2000);
        // At 3000 ms in total the first toast's time is up and the queued one is shown.
        assertEquals("Funkruf", shown());

        // Hiding by the id of the toast on screen cancels it and, like SHOW_TOAST, sends no
        // result.
        assertEquals(0, u.exec("HIDE_TOAST", new JSONObject().put("id", 8)).count());
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        // The chain is idle again: a new toast shows at once.
        u.exec("SHOW_TOAST", toast("Pause", 0, 1000, 0));
        // No idle is needed: with nothing queued, the test expects the toast to be shown within
        // the exec call.
        assertEquals("Pause", shown());
    }

    @Test
    public void hideOnlyTheToastOnScreenAndOnlyByItsId() throws Exception {
        UtilsFront u = new UtilsFront();
        u.exec("SHOW_TOAST", toast("Fehler", 2, 3000, 5));
        u.exec("SHOW_TOAST", toast("Info", 3, 3000, 6));
        // Toast 6 is only queued, so the newest toast is still the one for id 5.
        Toast error = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_SHORT, error.getDuration());

        // Id 6 is waiting, not on screen, and id 0 matches neither toast, so the test expects both
        // calls to leave toast 5 showing.
        u.exec("HIDE_TOAST", new JSONObject().put("id", 6));
        u.exec("HIDE_TOAST", new JSONObject().put("id", 0));
        assertFalse(shadowOf(error).isCancelled());
        assertEquals("Fehler", shown());

        u.exec("HIDE_TOAST", new JSONObject().put("id", 5));
        // Once 5 is hidden, the waiting toast is expected to show at once, without idling.
        assertEquals("Info", shown());
    }

    @Test
    public void unknownToastTypeShowsNothing() throws Exception {
        UtilsFront u = new UtilsFront();
        // Type 9 is not one the queue shows, so even after idling no toast exists.
        u.exec("SHOW_TOAST", toast("Nie", 9, 3000, 1));
        UtilsFront.idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void kioskUnlockNeedsTheKioskPasscodeThenEndsTheApp() throws Exception {
        UtilsFront u = new UtilsFront();
        ProKioskManager kiosk = CustomDeviceManager.getInstance().getProKioskManager();
        // The kiosk is started with passcode "2468"; the dialog checks what the user types against
        // it.
        kiosk.startProKioskMode("at.torvivan.fahrerapp", "2468");
        // The test expects the string stored under key 112 to appear in the dialog's title.
        kiosk.setProKioskString(112, "Taxi 17");

        WebFront.Calls wrong = u.exec("SHOW_UNLOCK_DEV_DIALOG");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kiosk-Modus beenden (Taxi 17)", shadowOf(dialog).getTitle().toString());
        // The dialog's custom view is the password field itself.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Passwort", input.getHint().toString());
        input.setText("1111");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UtilsFront.idleFor(2000);
        // After two seconds a wrong code answers with the message "1", and the kiosk stays on and
        // the process keeps running.
        assertEquals("1", wrong.last().getMessage());
        assertTrue(kiosk.getProKioskState());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        WebFront.Calls cancel = u.exec("SHOW_UNLOCK_DEV_DIALOG");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        UtilsFront.idle();
        // Cancelling answers "0".
        assertEquals("0", cancel.last().getMessage());

        WebFront.Calls right = u.exec("SHOW_UNLOCK_DEV_DIALOG");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("2468");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        UtilsFront.idle();
        assertEquals(OK, right.last().getStatus());
        assertFalse(kiosk.getProKioskState());
        // The process is killed between 1400 and 1500 ms after the unlock, and a home-screen
        // intent has been started.
        UtilsFront.idleFor(1400);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        UtilsFront.idleFor(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(u.shadowActivity().getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
