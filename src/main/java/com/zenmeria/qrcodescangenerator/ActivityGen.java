/*
 * Lets the user type a message and, from the options menu, save it to the tableQR SQLite table,
 * open a QR generator with it, or open the help, rate, website and about screens, while a banner
 * ad sits at the bottom. onCreate binds the text field and builds an adaptive banner sized by
 * getAdSize; onOptionsItemSelected then dispatches each menu item. Saving scans every stored row
 * through DBHelper, skips the insert when an identical message exists, stamps new rows with the
 * current time, and then replaces this screen with SavedData. The text field editMes is the state
 * the menu handlers share.
 */
package com.zenmeria.qrcodescangenerator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivityGen extends AppCompatActivity  {
    /**
     * Interstitial shown before help; while it is null, help opens at once. The only write in this
     * class is in the dismissal callback, which sets it back to null.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Message text read by the save and generate actions; both treat an empty string as missing
     * input and only show a toast.
     */
    EditText editMes;

    /** The view to show the ad. */
    AdView adView;
    AdRequest adRequest;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gen);

        editMes = findViewById(R.id.editMessage);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });

        // Container for the banner in the layout.
        mAdView = findViewById(R.id.adView);

        // The banner is built in code and placed inside the layout's container, so its unit id and
        // size can be set before the first load; an AdView needs both before loadAd is called.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_activitygen_banner_id));
        mAdView.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adSize in the AdView.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Adaptive banners take their width in density-independent pixels, so the pixel width is
        // divided by density and truncated; for example 1080 px at density 2.625 gives 411.43,
        // which the cast turns into 411.
        int adWidth = (int)(widthPixels / density);

        // Return the optimal size depends on the orientation (landscape or portrait).
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_gen, menu);
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.rateit:
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zenmeria.qrcodescangenerator"));
                startActivity(store);
                return true;
            case R.id.visit_site:
                String url = getString(R.string.item_urlsite);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            case R.id.item_menu_about:
                final TextView message = new TextView(this);
                message.setText(R.string.urlEmail);
                message.setGravity(Gravity.CENTER);
                // LinkMovementMethod makes links in the about text respond to taps instead of
                // being plain text.
                message.setMovementMethod(LinkMovementMethod.getInstance());
                final AlertDialog dialog = new AlertDialog.Builder(this)
                        .create();
                dialog.setTitle(R.string.app_name_ver);
                dialog.setView(message);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The positive button exists only once the dialog is shown, so its layout params
                // are changed after show() to stretch it across the dialog and center it.
                dialog.show();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setLayoutParams(layoutParams);

                return true;
            case R.id.save:
                String message1 = editMes.getText().toString();
                if (message1.length() > 0) {
                    DBHelper dbHelper = new DBHelper(this);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Every stored row is scanned in Java for an exact, case-sensitive match of
                    // the whole message, so saving the same text twice keeps one row, while text
                    // differing only in case or spacing is stored again.
                    Cursor c = db.rawQuery("select * from tableQR ORDER BY DateTime ASC ", null);
                    boolean isexists = false;
                    while (c.moveToNext()) {
                        String str = c.getString(c.getColumnIndex("Message"));
                        if (str.equals(message1)) {
                            isexists = true;
                            break;
                        }
                    }
                    if (!isexists) {
                        Calendar calendar = Calendar.getInstance();
                        // Zero-padded fields ordered from year down to second make string order in
                        // DateTime match time order, which the ORDER BY DateTime queries rely on.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String strDate = sdf.format(calendar.getTime());

                        ContentValues contentValues = new ContentValues();

                        contentValues.put("DateTime", strDate);
                        contentValues.put("Message", message1);
                        db.insert("tableQR", null, contentValues);
                    }
                    // The cursor and database are closed on both branches before the toast, which
                    // tells whether a row was added or already present.
                    c.close();
                    db.close();
                    if (!isexists) {
                        Toast.makeText(this, R.string.item_saved, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, R.string.item_alreadydb, Toast.LENGTH_LONG).show();
                    }
                    // This screen is finished before the saved list opens, so Back from SavedData
                    // does not return here.
                    finish();
                    Intent saved = new Intent(this, SavedData.class);
                    startActivity(saved);
                    return true;
                } else {
                    Toast.makeText(this, R.string.item_entertext, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.help:
                // With an interstitial held, help opens from its dismissal callback, so it appears
                // only after the ad closes; the field is cleared there, so the next press takes
                // the else branch unless a new ad is assigned.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            mInterstitialAd = null;
                            Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                            helpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(helpIntent);

                        }
                    });
                } else {
                    Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
                    helpIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(helpIntent);
                }
                return true;
            case R.id.genQR:
                String message2 = editMes.getText().toString();
                if (message2.length() > 0) {
                    Intent genQR = new Intent(this, QRGenActivity.class);
                    // Single-top reuses a QRGenActivity already at the top of the stack instead of
                    // stacking another copy.
                    genQR.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The typed text travels under the extra key messageEdit; nothing is passed
                    // when the field is empty.
                    genQR.putExtra("messageEdit", message2);
                    startActivity(genQR);
                } else {
                    Toast.makeText(this, R.string.item_entertext, Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
