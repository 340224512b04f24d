package com.evlavio.blinkvpn.blank;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the activity_blank layout and nothing else; it has no other state.
 */
public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
    }
}
