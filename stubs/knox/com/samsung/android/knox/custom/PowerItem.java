// Stand-in for com.samsung.android.knox.custom.PowerItem of the Samsung Knox SDK (not served): a custom item
// of the power dialog.
package com.samsung.android.knox.custom;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

public class PowerItem {
    private final int id;
    private final BitmapDrawable icon;
    private final Intent intent;
    private final int intentType;
    private final String text;

    public PowerItem(int id, BitmapDrawable icon, Intent intent, int intentType, String text) {
        this.id = id;
        this.icon = icon;
        this.intent = intent;
        this.intentType = intentType;
        this.text = text;
    }

    public int getId() {
        return id;
    }
}
