/*
 * Only inflates the help layout, whose scrolling text view holds the help_text string; nothing
 * else runs here.
 */
package com.zenmeria.qrcodescangenerator;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the help text: what each screen does and how.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
