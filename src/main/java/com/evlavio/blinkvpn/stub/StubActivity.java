package com.evlavio.blinkvpn.stub;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the junk_…_avpbtb1 layout and nothing else; it has no other state.
 */
public class StubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.junk_com_evlavio_blinkvpn_vzegrc2_activity_avpbtb1);
    }
}
