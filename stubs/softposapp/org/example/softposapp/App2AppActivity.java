/*
 * Stand-in for the SoftPOS app's activity that receives pl.jaldevan.nexo.action.APP_2_APP (see
 * SoftPosApp): it answers the request by starting the client again and closes.
 */
package org.example.softposapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class App2AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = SoftPosApp.handle(this, getIntent());
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(answer);
        finish();
    }
}
