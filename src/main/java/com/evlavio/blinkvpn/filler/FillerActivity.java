package com.evlavio.blinkvpn.filler;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the activity_filler layout and nothing else; it has no other state.
 */
public class FillerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filler);
    }
}
