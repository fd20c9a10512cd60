package com.daltedex.business.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities; page tracing runs through the application's lifecycle callbacks.
 */
public class BBaseActivity extends AppCompatActivity {
}
