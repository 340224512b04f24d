package com.evlavio.blinkvpn.padding;

import android.app.Activity;
import android.os.Bundle;

import com.evlavio.blingvpn.R;

/**
 * Opens the activity_padding_page layout and nothing else; it has no other state.
 */
public class PaddingPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_padding_page);
    }
}
