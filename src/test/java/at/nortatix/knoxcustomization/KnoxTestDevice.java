package at.nortatix.knoxcustomization;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;

/** The device around the tests: the app as device admin, other installed apps, the Knox policies. */
final class KnoxTestDevice {

    private KnoxTestDevice() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Knox refuses the plugin's calls while DevAdminReceiver is not an active admin. ReceiverTest
     * relies on this.
     */
    static void makeAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app(), DevAdminReceiver.class));
    }

    static ApplicationPolicy appPolicy() {
        return EnterpriseDeviceManager.getInstance(app()).getApplicationPolicy();
    }

    /** Installs a package; with launchable, it gets a launcher activity. */
    static void install(String pkg, boolean launchable) {
        ShadowPackageManager spm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // installPackage only registers the package. Without the activity and the MAIN/LAUNCHER
        // filter below, the app is not found as launchable.
        spm.installPackage(info);
        if (launchable) {
            // The launcher activity is named "<pkg>.Main", e.g. "com.waze.Main".
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = pkg;
            activity.name = main.getClassName();
            spm.addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            spm.addIntentFilterForActivity(main, filter);
        }
    }

    static List<String> disabledApps() {
        // With false, getApplicationStateList lists the disabled packages.
        return Arrays.asList(appPolicy().getApplicationStateList(false));
    }

    /** Runs the main looper until the condition holds (work of background threads), or gives up after ~5 s. */
    static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. A condition that already holds returns without
        // idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The last check decides, so a condition that becomes true in the final round still
        // counts.
        return condition.getAsBoolean();
    }

    static KnoxCustomizationPlugin plugin(at.torvivan.fahrerapp.WebFront front) {
        return (KnoxCustomizationPlugin) front.plugin("KnoxCustomizationPlugin");
    }

    /** Ends the activity as Android does, so the plugin lets go of its receiver and observer. */
    static void close(at.torvivan.fahrerapp.WebFront front) {
        front.controller.pause().stop().destroy();
    }
}
