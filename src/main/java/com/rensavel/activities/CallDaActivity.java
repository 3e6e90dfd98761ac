/*
 * Opens the dialer with the service number, spaces removed, then finishes. It never sets a layout
 * of its own.
 */
package com.rensavel.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensavel.R;

/**
 * Dials the app's service line and closes.
 */
public class CallDaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ACTION_DIAL only fills in the number, so the user still places the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_number).replace(" ", ""))));
        finish();
    }
}
