package com.evlavio.blinkvpn.filler;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the junk_…_jpgcka0 layout and nothing else; it has no other state.
 */
public class FillerPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_com_evlavio_blinkvpn_iklaed3_activity_jpgcka0);
    }
}
