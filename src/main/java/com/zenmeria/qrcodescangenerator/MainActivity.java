/*
 * Each button starts another screen. The two scan buttons ask for a result, and onActivityResult
 * matches that result by its request code and forwards it, as an extra, to the screen that shows
 * it. Generate and saved start their screens directly. No state is kept between calls beyond the
 * fixed request codes.
 */
package com.zenmeria.qrcodescangenerator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: scans with the phone's scanner app or from a picked image, and opens
 * ActivityGen and SavedData.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request codes that tie each returned result to the launch that asked for it; they only need
     * to differ from each other.
     */
    static final int SCAN = 1;
    static final int PICK_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan runs in an external app found by this action string. Its result comes
                // back carrying the SCAN_RESULT and SCAN_RESULT_FORMAT extras read below.
                startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN);
            }
        });
        findViewById(R.id.scanImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        findViewById(R.id.generate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ActivityGen.class));
            }
        });
        findViewById(R.id.saved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SavedData.class));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or pick opens nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SCAN) {
            // A QR code's text goes to ScanResult, any other format's to BarCodeScanResult.
            String text = data.getStringExtra("SCAN_RESULT");
            Intent result;
            if ("QR_CODE".equals(data.getStringExtra("SCAN_RESULT_FORMAT"))) {
                result = new Intent(this, ScanResult.class);
                // The two screens read different keys, "scanMessage" and "scanMessageBarCode", so
                // each branch must use its own.
                result.putExtra("scanMessage", text);
            } else {
                result = new Intent(this, BarCodeScanResult.class);
                result.putExtra("scanMessageBarCode", text);
            }
            startActivity(result);
        } else if (requestCode == PICK_IMAGE) {
            Intent scanImage = new Intent(this, BmpBorderScanQR.class);
            // The picked image's content URI is passed on unchanged, as a parcelable "uri" extra,
            // for BmpBorderScanQR to load.
            scanImage.putExtra("uri", data.getData());
            startActivity(scanImage);
        }
    }
}
