/*
 * Checks GET_DEVICE_INFO and the IMEI commands across the device kinds the plugin tells apart:
 * plain phones, devices picked out by manufacturer and model, device-owner installs and devices
 * with a Headwind MDM agent. Each test sets up its Build values, telephony shadows, secure
 * settings, contacts provider or agent binder, usually before the front is built. Depending on the
 * device, the IMEI comes from the ANDROID_ID, a picked account name, a typed serial, an encrypted
 * serial file, device-owner telephony or the agent's config. The account route keeps the value
 * both in the devData preferences and in an AES-encrypted file keyed by the package name.
 */
package at.norvatix.utils;

import static at.norvatix.utils.UtilsFront.ERROR;
import static at.norvatix.utils.UtilsFront.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;

import at.nortatix.knoxcustomization.DevAdminReceiver;
import at.torvivan.fahrerapp.WebFront;

import com.hmdm.HeadwindMDM;
import com.scottyab.aescrypt.AESCrypt;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** GET_DEVICE_INFO and the IMEI it rests on: its three device branches and the IMEI store. */
@RunWith(RobolectricTestRunner.class)
public class FahrerappUtilsIdentityTest {

    /**
     * Package name, also the AES password of the IMEI file.
     */
    private static final String PKG = "at.torvivan.fahrerapp";

    @Rule
    public final NoShell noShell = new NoShell();

    @After
    public void tearDown() {
        UtilsFront.destroyAll();
    }

    /**
     * The plugin's IMEI store, a hidden folder under public Downloads.
     */
    private static File imeiFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".fms/imei.dat");
    }

    @Test
    public void deviceInfoOfAnUnmanagedPhone() throws Exception {
        UtilsFront u = new UtilsFront();
        // With no stored IMEI, an unmanaged phone reports its ANDROID_ID as imei as well as
        // androidId.
        Settings.Secure.putString(u.resolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        u.phone().setLine1Number("+436601234567");
        u.phone().setNetworkOperatorName("A1");
        u.phone().setNetworkOperator("23201");
        u.phone().setSimOperator("23205");
        u.install("com.mypos.top", "2.4.1");

        JSONObject info = u.deviceInfo();
        assertEquals("a1b2c3d4", info.getString("imei"));
        assertEquals("a1b2c3d4", info.getString("androidId"));
        assertEquals("+436601234567", info.getString("phonenr"));
        assertEquals("A1", info.getString("actProv"));
        // No SIM operator name, same country and network prefix: the current network's name.
        assertEquals("A1", info.getString("homeProv"));
        // Unprivileged, the IMSI stays empty; only the device-owner test below gets one.
        assertEquals("", info.getString("imsi"));
        // softPosVersion is the version of the package installed above, unchanged.
        assertEquals("2.4.1", info.getString("softPosVersion"));
        // No agent is bound, so the Headwind flag is "0".
        assertEquals("0", info.getString("headwindmdm"));
    }

    @Test
    public void homeProviderRule() throws Exception {
        UtilsFront u = new UtilsFront();
        u.phone().setNetworkOperatorName("");
        u.phone().setNetworkOperator("23201");
        u.phone().setSimOperator("26201");
        // Neither name: the numeric codes, the home one being the current network's.
        assertEquals("23201", u.deviceInfo().getString("actProv"));
        assertEquals("23201", u.deviceInfo().getString("homeProv"));

        u.phone().setSimOperatorName("Magenta");
        // A SIM operator name, once present, wins over the code-based fallback.
        assertEquals("Magenta", u.deviceInfo().getString("homeProv"));
    }

    @Test
    public void imeiFromGmailAccountIsStoredInFileAndPrefs() throws Exception {
        UtilsFront u = new UtilsFront();
        shadowOf(u.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebFront.Calls c = u.exec("GET_IMEI_FROM_GMAIL");
        // The account name carries the IMEI: the local part '356938035643809fms' yields the
        // fifteen digits ahead of the 'fms' marker.
        u.answer(Activity.RESULT_OK, new Intent().putExtra("authAccount", "356938035643809fms@gmail.com"));

        assertEquals(OK, c.last().getStatus());
        assertEquals("356938035643809", c.last().getStrMessage());
        String sealed = new String(Files.readAllBytes(imeiFile().toPath()), StandardCharsets.UTF_8).trim();
        // The file holds the IMEI encrypted with the package name as password; the text is trimmed
        // before decrypting.
        assertEquals("356938035643809", AESCrypt.decrypt(PKG, sealed));
        // deviceInfo now reports the stored IMEI instead of the ANDROID_ID.
        assertEquals("356938035643809", u.deviceInfo().getString("imei"));

        // With the prefs gone the file still answers.
        u.activity.getSharedPreferences("devData", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("356938035643809", u.deviceInfo().getString("imei"));
    }

    @Test
    public void accountsThatGiveNoImei() throws Exception {
        UtilsFront u = new UtilsFront();
        shadowOf(u.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each account fails differently: five digits are too few, a letter spoils the fifteen,
        // and the third lacks the 'fms' marker.
        for (String account : new String[]{"12345fms@gmail.com", "35693803564380Xfms@gmail.com", "356938035643809@gmail.com"}) {
            WebFront.Calls c = u.exec("GET_IMEI_FROM_GMAIL");
            u.answer(Activity.RESULT_OK, new Intent().putExtra("authAccount", account));
            assertEquals(account, ERROR, c.last().getStatus());
        }
        WebFront.Calls cancelled = u.exec("GET_IMEI_FROM_GMAIL");
        u.answer(Activity.RESULT_CANCELED, null);
        // A cancelled pick answers the message "0".
        assertEquals("0", cancelled.last().getMessage());
        // The refused accounts' null could not be written; the error toasts run their course.
        UtilsFront.idleFor(20000);
    }

    @Test
    public void withoutWritePermissionGmailAsksForItAndAnswersOne() throws Exception {
        UtilsFront u = new UtilsFront();
        WebFront.Calls c = u.exec("GET_IMEI_FROM_GMAIL");
        // Lacking the storage permission, the command requests it and answers "1" at once.
        assertEquals("1", c.last().getMessage());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                u.shadowActivity().getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void autobookerReadsItsEncryptedSerialFile() throws Exception {
        ShadowBuild.setManufacturer("PIPO");
        ShadowBuild.setModel("X8");
        UtilsFront u = new UtilsFront();
        File serial = new File(Environment.getExternalStorageDirectory(), "AutobookerInstaller_serial.txt");
        // The serial file is encrypted with Build.SERIAL as password, and this device's value
        // reads it back.
        Files.write(serial.toPath(), AESCrypt.encrypt(Build.SERIAL, "AB-4711").getBytes(StandardCharsets.UTF_8));
        u.phone().setLine1Number("+436601234567");

        JSONObject info = u.deviceInfo();
        assertEquals("AB-4711", info.getString("imei"));
        // On this device the phone number is empty even though a line number is set.
        assertEquals("", info.getString("phonenr"));

        serial.delete();
        // Once the file is gone, imei is an empty string.
        assertEquals("", u.deviceInfo().getString("imei"));
    }

    @Test
    public void deviceOwnerReadsTelephonyAndMayReboot() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DevAdminReceiver.class);
        UtilsFront u = new UtilsFront();
        assertEquals("0", u.exec("IS_APP_DEVICE_OWNER").last().getMessage());
        // Not yet device owner: the check answers "0" and reboot is refused.
        assertEquals(ERROR, u.exec("REBOOT_OS").last().getStatus());

        shadowOf(dpm).setDeviceOwner(admin);
        // A new front is built after the owner is set, because the owner status is taken up when a
        // front initialises.
        u = new UtilsFront();
        u.phone().setImei("356938035643809");
        u.phone().setSubscriberId("232011234567890");
        u.phone().setSimSerialNumber("8943011234567890123");
        JSONObject info = u.deviceInfo();
        // As owner, the plugin reads IMEI, IMSI and SIM serial straight from telephony.
        assertEquals("356938035643809", info.getString("imei"));
        assertEquals("232011234567890", info.getString("imsi"));
        assertEquals("8943011234567890123", info.getString("simno"));

        // initialize granted the runtime permissions by policy and asked for the eight.
        assertEquals(DevicePolicyManager.PERMISSION_POLICY_AUTO_GRANT, dpm.getPermissionPolicy(admin));
        assertEquals(8, u.shadowActivity().getLastRequestedPermission().requestedPermissions.length);

        assertEquals(OK, u.exec("IS_APP_DEVICE_OWNER").last().getStatus());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        assertEquals(OK, u.exec("REBOOT_OS").last().getStatus());
        // Rebooting as owner answers OK and also mutes the music stream that was set to 7 just
        // before.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void android10SerialIsAskedOnceThenShown() throws Exception {
        UtilsFront u = new UtilsFront();
        shadowOf(u.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(u.resolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        WebFront.Calls c = u.exec("GET_ANDROID10AB_SERIAL");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("20230815");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the answer exists before it is read.
        UtilsFront.idle();
        assertEquals("20230815", c.last().getStrMessage());
        assertEquals("20230815", u.deviceInfo().getString("imei"));

        // reset clears the latest dialog, so the null below proves no new dialog was shown.
        ShadowAlertDialog.reset();
        c = u.exec("GET_ANDROID10AB_SERIAL");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A known serial is only shown in a toast, and the call gets no answer.
        assertEquals("SERIEN-NR: 20230815", ShadowToast.getTextOfLatestToast());
        assertEquals(0, c.count());
    }

    @Test
    public void headwindManagedDeviceAnswersTheAgentsImei() throws Exception {
        Bundle config = new Bundle();
        config.putString("IMEI", "356938035643817");
        installAgent(config);
        UtilsFront u = new UtilsFront();
        UtilsFront.idle();

        JSONObject info = u.deviceInfo();
        assertEquals("356938035643817", info.getString("imei"));
        assertEquals("1", info.getString("headwindmdm"));
        // Managed, the account command answers the agent's IMEI straight away, with nothing
        // delivered through answer.
        assertEquals("356938035643817", u.exec("GET_IMEI_FROM_GMAIL").last().getStrMessage());

        // Managed: the serial is only shown, the call gets no answer.
        assertEquals(0, u.exec("GET_ANDROID10AB_SERIAL").count());
        UtilsFront.idleFor(25000);
    }

    @Test
    public void nokiaAutobookerTakesItsNumberFromTheMarkedContact() throws Exception {
        ShadowBuild.setManufacturer("HMD Global");
        ShadowBuild.setModel("Nokia 1.3");
        // Registered before the front is built; only the contact marked as the device's line
        // supplies the number.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts(
                new String[]{"1", "Anna Taxi", "+43 1 2345"},
                new String[]{"2", "SIM autobooker", "+43 660 999 88 77"}));
        UtilsFront u = new UtilsFront();
        // Of the two contacts only the marked one counts, and its number loses its spaces: '+43
        // 660 999 88 77' gives '+436609998877'.
        assertEquals("+436609998877", u.deviceInfo().getString("phonenr"));
    }

    /** The phone's contacts: each row id, name, first number. */
    private static class Contacts extends ContentProvider {
        private final String[][] rows;

        Contacts(String[]... rows) {
            this.rows = rows;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] row : rows) {
                    c.addRow(new Object[]{row[0], row[1], "1"});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : rows) {
                if (row[0].equals(args[0])) {
                    c.addRow(new Object[]{row[2]});
                }
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the write methods below do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The Headwind agent app's service, answering the library's config query with these values. */
    private static void installAgent(final Bundle config) {
        Binder agent = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction code gets the same reply after the interface token is checked:
                // a no-exception header, then the config bundle.
                data.enforceInterface(HeadwindMDM.DESCRIPTOR);
                reply.writeNoException();
                reply.writeBundle(config);
                return true;
            }
        };
        // Resolves this action and package to the agent service and binds it to the binder above,
        // so a bindService with this intent connects to it.
        Intent intent = new Intent(HeadwindMDM.ACTION_CONNECT).setPackage(HeadwindMDM.AGENT_PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = HeadwindMDM.AGENT_PACKAGE;
        info.serviceInfo.name = "com.hmdm.launcher.AgentService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(HeadwindMDM.AGENT_PACKAGE, info.serviceInfo.name), agent);
    }
}
