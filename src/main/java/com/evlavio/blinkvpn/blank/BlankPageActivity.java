package com.evlavio.blinkvpn.blank;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the junk_…_vodpzb1 layout and nothing else; it has no other state.
 */
public class BlankPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_com_evlavio_blinkvpn_zpaxlb1_activity_vodpzb1);
    }
}
