// Stand-in for the R class of the Headwind MDM library (com.hmdm, an AAR that no registry serves).
// In a real build the library's R is generated with the merged app's ids, so its string "app_name" is the
// app's own "app_name" (the app's value overrides the library's). The stand-in looks that id up by name in
// the running application when the class is first used.
package com.hmdm;

import android.app.ActivityThread;
import android.app.Application;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = id("app_name", "string");
    }

    private static int id(String name, String type) {
        Application app = ActivityThread.currentApplication();
        return app == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
