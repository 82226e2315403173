/*
 * Shows a picture passed as a content URI under a red frame that the user moves and resizes by
 * touch, then decodes a barcode from only the framed pixels. onCreate loads the image, halving it
 * when it exceeds the screen, and starts the frame over the whole image. The touch listener
 * updates the candidate corners x, y, x1, y1 and calls viewMove, which repaints the source and
 * frame onto the output bitmap and stores the drawn frame in myRect. The scan menu item hands
 * myRect to setImageCrop, which runs ZXing on the crop and opens ScanResult with the decoded text.
 */
package com.zenmeria.qrcodescangenerator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

public class BmpBorderScanQR extends AppCompatActivity {

    ImageView imgView;
    /**
     * bitmap is the decoded source and is never drawn on; output is a same-size copy that viewMove
     * repaints and the ImageView shows.
     */
    Bitmap bitmap, output;
    Canvas canvas;
    /**
     * bmpWidth and bmpHeight are the bounds every frame move is checked against.
     */
    int bmpWidth, bmpHeight, vertLine, horLine;
    RectF myRect;
    /**
     * x, y and x1, y1 are the candidate top-left and bottom-right corners in bitmap pixels, while
     * myRect keeps the last frame actually drawn; the after* fields hold the frame position and
     * size recorded when a second finger lifts.
     */
    float x, y, x1, y1, sideX, sideY, distx, disty, afterX, afterY, afterWidth, afterHeight;
    Paint paint, paint2;
    /**
     * afterResizing stays true until the next two-finger touch, so every single-finger gesture
     * after a resize recentres the frame instead of dragging it.
     */
    boolean dragging = false, resizing = false, afterResizing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmp_border_scan_qr);

        imgView = findViewById(R.id.imageView);

        // The screen size is used only to choose the sampling factor below.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        Intent intent = getIntent();
        Uri imageUri = intent.getParcelableExtra("uri");

        InputStream in;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            in = getContentResolver().openInputStream(imageUri);
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight, so the
            // stream is reopened for the real decode.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            // A single halving is applied however large the image is: on a 1080x1920 screen a
            // 4000x3000 photo decodes to 2000x1500, while a 1000x800 image keeps full size.
            if (options.outWidth > width || options.outHeight > height) {
                in = getContentResolver().openInputStream(imageUri);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(in, null, options);

            } else {
                in = getContentResolver().openInputStream(imageUri);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }

            in.close();

            // A file that is not an image decodes to null and ends in the same toast.
            if (bitmap == null) {
                throw new IOException("Not an image");
            }

            bmpWidth = bitmap.getWidth();
            bmpHeight = bitmap.getHeight();

            // Bitmaps from BitmapFactory are immutable unless inMutable is set, so the frame is
            // drawn onto this separate mutable bitmap.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);

            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.RED);

            sideX = canvas.getWidth();
            sideY = canvas.getHeight();

            // The frame starts over the whole image: width 1000 gives x = 500 - 500 = 0 and x1 =
            // 1000, while an odd width 101 gives x = 50 - 50.5 = -0.5 and x1 = 100.5 because of
            // the integer division.
            x = canvas.getWidth() / 2 - (sideX / 2);
            y = canvas.getHeight() / 2 - (sideY / 2);
            x1 = x + sideX;
            y1 = y + sideY;

            myRect = new RectF();

            paint2 = new Paint();
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(12);
            paint2.setColor(Color.RED);

            viewMove();

            // The listener is attached only after a successful load, so viewMove never runs with a
            // null canvas or bitmap.
            imgView.setOnTouchListener(MyOnTouchListener);

        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Can not open file "
                    + imageUri.toString(), Toast.LENGTH_SHORT).show();

        }
    }


    View.OnTouchListener MyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            float eventX = event.getX();
            float eventY = event.getY();

            // Masking drops the pointer-index bits, so a second finger of any index matches the
            // POINTER cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (afterResizing == true) {
                        dragging = false;
                        break;
                    } else {
                        dragging = true;
                        break;
                    }


                // A second finger switches to resizing and ends both other modes.
                case MotionEvent.ACTION_POINTER_DOWN:
                    resizing = true;
                    dragging = false;
                    afterResizing = false;
                    break;

                case MotionEvent.ACTION_POINTER_UP:

                    resizing = false;
                    afterResizing = true;
                    // The recorded frame comes from the candidate corners, which may be a rejected
                    // move rather than what myRect shows.
                    afterX = x;
                    afterY = y;
                    afterWidth = x1 - x;
                    afterHeight = y1 - y;

                    break;

                case MotionEvent.ACTION_MOVE:

                    if (dragging == true) {

                        // The top-left corner jumps to the finger while the size of the last drawn
                        // frame is kept: a 200x100 frame touched at (50,60) becomes
                        // (50,60)-(250,160), and on a 240-wide image it is rejected because 250 is
                        // not below 240, leaving myRect unchanged.
                        x = eventX;
                        y = eventY;

                        x1 = x + myRect.width();
                        y1 = y + myRect.height();

                        if (x > 0 && x1 < bmpWidth && y > 0 && y1 < bmpHeight) {
                            viewMove();
                            Toast.makeText(getApplicationContext(), "GoMove", Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (afterResizing == true) {
                        // Only a touch inside the recorded frame moves it, centring it on the
                        // finger; afterX and afterY follow, so the next event is tested against
                        // the new place. With afterX 100 and width 200, a touch at 250 gives x =
                        // 150 and x1 = 350.
                        if (eventX > afterX && eventX < afterX + afterWidth && eventY > afterY && eventY < afterY + afterHeight) {
                            x = eventX - afterWidth / 2;
                            y = eventY - afterHeight / 2;
                            afterX = x;
                            afterY = y;
                            x1 = x + afterWidth;
                            y1 = y + afterHeight;

                            if (x > 0 && x1 < bmpWidth && y > 0 && y1 < bmpHeight) {
                                viewMove();

                            }

                        }
                    }


                    if (resizing == true) {

                        // Compares the first pointer's current x with its oldest x in this batch.
                        // Moving right grows the frame by 1 px on every side, otherwise it shrinks
                        // by 1 px. An event with no history leaves the frame unchanged. The frame
                        // stops shrinking before its edges meet.
                        if (event.getHistorySize() > 0) {

                            if (event.getX(0) > event.getHistoricalX(0)) {

                                x = myRect.left - 1;
                                y = myRect.top - 1;
                                x1 = myRect.right + 1;
                                y1 = myRect.bottom + 1;


                            } else {

                                x = myRect.left + 1;
                                y = myRect.top + 1;
                                x1 = myRect.right - 1;
                                y1 = myRect.bottom - 1;


                            }
                        }


                        // The x < x1 and y < y1 tests stop shrinking once the edges would cross.
                        if (x > 0 && x1 < bmpWidth && y > 0 && y1 < bmpHeight && x < x1 && y < y1) {
                            viewMove();
                        }

                    }

                    break;
            }


            // Returning true consumes the gesture, which keeps the later MOVE and POINTER events
            // coming to this listener.
            return true;
        }
    };

    public void viewMove() {
        // Repainting the source first erases the previous frame from output.
        canvas.drawBitmap(bitmap, 0, 0, null);
        myRect.set(x, y, x1, y1);
        canvas.drawRect(myRect, paint);

        //quadrant draw
        int xSide = (int) (myRect.width() / 10);
        // Corner marks are a tenth of the frame size, truncated, so a 400x250 frame gets 40 and 25
        // px marks; they are drawn only at the two top corners.
        int ySide = (int) (myRect.height() / 10);
        canvas.drawLine(x + 5, y + 5, x + xSide, y + 5, paint2);
        canvas.drawLine(x, y, x, y + ySide, paint2);
        canvas.drawLine(myRect.right, myRect.top, myRect.right - xSide, myRect.top, paint2);
        canvas.drawLine(myRect.right, myRect.top, myRect.right, myRect.top + ySide, paint2);

        // A new drawable is set on each call so the ImageView shows the repainted output.
        imgView.setImageDrawable(new BitmapDrawable(getResources(), output));
    }


    public void setImageCrop() {
        // The crop uses myRect, the last drawn frame, rounded to whole pixels; the odd-width start
        // frame -0.5..100.5 rounds to left 0 and width 101.
        Bitmap bm = Bitmap.createBitmap(bitmap,
                Math.round(myRect.left),
                Math.round(myRect.top),
                Math.round(myRect.width()),
                Math.round(myRect.height()));

        int mWidth = bm.getWidth();
        int mHeight = bm.getHeight();
        // One ARGB int per pixel, filled row by row with a stride of mWidth.
        int[] mIntArray = new int[mWidth * mHeight];

        // The pixels are copied out before bm is recycled, and bm is not touched afterwards. A
        // frame over the whole image gives back the source itself, which later redraws still use.
        bm.getPixels(mIntArray, 0, mWidth, 0, 0, mWidth, mHeight);
        if (bm != bitmap) {
            bm.recycle();
        }

        LuminanceSource source = new RGBLuminanceSource(mWidth, mHeight, mIntArray);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        Vector<BarcodeFormat> UPC_EAN_PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
        UPC_EAN_PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
        UPC_EAN_PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
        UPC_EAN_PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
        UPC_EAN_PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
        Vector<BarcodeFormat> products = new Vector<BarcodeFormat>(UPC_EAN_PRODUCT_FORMATS.size() + 4);
        products.addAll(UPC_EAN_PRODUCT_FORMATS);
        products.add(BarcodeFormat.CODE_39);
        products.add(BarcodeFormat.CODE_93);
        products.add(BarcodeFormat.CODE_128);
        products.add(BarcodeFormat.ITF);
        Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(1);
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
        Vector<BarcodeFormat> DATAMATRIX_FORMATS = new Vector<BarcodeFormat>(1);
        DATAMATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        decodeFormats.addAll(products);
        decodeFormats.addAll(QR_CODE_FORMATS);
        decodeFormats.addAll(DATAMATRIX_FORMATS);
        // The reader gets every BarcodeFormat plus TRY_HARDER, so any symbology ZXing supports is
        // tried on the crop.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.allOf(BarcodeFormat.class));
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        try {

            // decodeWithState reuses the hints set above instead of passing them again.
            Result r = reader.decodeWithState(binaryBitmap);

            String msgResult = r.getText();
            Intent intent = new Intent(BmpBorderScanQR.this, ScanResult.class);
            // The decoded text reaches ScanResult under the scanMessage extra.
            intent.putExtra("scanMessage", msgResult);
            startActivity(intent);


        } catch (NotFoundException e) {
            e.printStackTrace();
            // NotFoundException means no code was located in the framed area; the user can move
            // the frame and scan again.
            Toast.makeText(getApplicationContext(), "Not found" + e, Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Null pointer" + e, Toast.LENGTH_SHORT).show();
        } finally {
            // reset runs on success and failure alike.
            reader.reset();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bmp_border_scan_qr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        switch (id) {

            case R.id.scanqr:
                // Nothing is scanned when the image could not be opened.
                if (bitmap != null) {
                    setImageCrop();
                }
                return true;

            case R.id.visit_site:
                // The site address comes from a string resource.
                String visitURL = getString(R.string.item_urlsite);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(visitURL)));
                return true;

            case R.id.rateit:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zenmeria.qrcodescangenerator")));
                return true;
            case R.id.help:

                Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(helpIntent);
                return true;
            case R.id.item_menu_about:

                TextView info = new TextView(this);
                info.setText(R.string.urlEmail);
                info.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                //Through the MovementMethod the mail and site links become clickable
                info.setMovementMethod(LinkMovementMethod.getInstance());

                AlertDialog.Builder myAlert = new AlertDialog.Builder(this);
                AlertDialog alertDialog = myAlert.create();
                alertDialog.setTitle(R.string.app_name_ver);
                alertDialog.setView(info);
                alertDialog.setIcon(R.mipmap.ic_launcher);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // show comes first because the dialog's buttons exist only after it is shown, and
                // getButton would return null earlier.
                alertDialog.show();

                //To secure in middle OK button

                LinearLayout.LayoutParams positiveButtonLP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A full-width button with centred gravity puts OK in the middle of the dialog.
                positiveButtonLP.gravity = Gravity.CENTER;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(positiveButtonLP);

                return true;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.finish();
        // After the default back handling, the main screen is started explicitly.
        startActivity(new Intent(BmpBorderScanQR.this, MainActivity.class));

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
