package com.privedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens MainActivity and finishes at once, so Back never returns here.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
