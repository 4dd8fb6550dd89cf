package com.renvetix.tasktrack.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renvetix.tasktrack.R;

/**
 * Tells in a few lines how to use the app. Opened from the main screen's help item.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
