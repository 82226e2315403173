/*
 * Fills the inherited text field only after ActivityGen's onCreate has built the screen, so the
 * field exists when the scanned text goes in.
 */
package com.zenmeria.qrcodescangenerator;

import android.os.Bundle;

/**
 * Shows a scanned QR text, editable, with ActivityGen's menu: save it or turn it into a QR code.
 */
public class ScanResult extends ActivityGen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editMes.setText(getIntent().getStringExtra("scanMessage"));
    }
}
