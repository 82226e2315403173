/*
 * Encodes the text into a square bit matrix with ZXing and paints it pixel by pixel into a bitmap
 * for the image view. A text the encoder rejects leaves the view empty and shows the encoder's
 * reason instead.
 */
package com.zenmeria.qrcodescangenerator;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the text from the "messageEdit" extra as a QR code: black modules on white.
 */
public class QRGenActivity extends AppCompatActivity {

    /**
     * Side of both the matrix and the bitmap, in pixels; the writer scales the modules and the
     * quiet zone to fill it.
     */
    static final int SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrgen);

        ImageView imageQR = findViewById(R.id.imageQR);
        String message = getIntent().getStringExtra("messageEdit");

        // UTF-8 keeps non-Latin text intact; ZXing's default is ISO-8859-1.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(message, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Row-major fill, while get takes the column first: pixel x=3, y=2 lands at
                    // index 2*512+3 = 1027.
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            imageQR.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // For example, a text of 3000 letters gives "Data too big".
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
