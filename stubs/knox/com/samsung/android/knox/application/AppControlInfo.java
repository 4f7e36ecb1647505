// Stand-in for com.samsung.android.knox.application.AppControlInfo of the Samsung Knox SDK (not served): the
// entries of one app-control list and the admin that set them.
package com.samsung.android.knox.application;

import java.util.ArrayList;
import java.util.List;

public class AppControlInfo {
    public String adminPackageName;
    public List<String> entries = new ArrayList<>();
}
