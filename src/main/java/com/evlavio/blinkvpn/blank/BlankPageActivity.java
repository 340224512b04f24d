package com.evlavio.blinkvpn.blank;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the activity_blank_page layout and nothing else; it has no other state.
 */
public class BlankPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank_page);
    }
}
