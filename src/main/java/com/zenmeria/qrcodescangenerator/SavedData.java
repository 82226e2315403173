/*
 * Shows the rows of the "tableQR" SQLite table in a list, ordered by their DateTime column in the
 * direction stored under the "sort" preference, and lets the user act on any single row. The
 * buttons of each row are wired in the adapter's getView. They copy that row's columns into the
 * activity's shared str* fields, and later steps read those fields back: the delete dialog reads
 * strId and strDataMes, and the PDF export reads strMessage and strPdfFileName once the folder
 * picker returns through onActivityResult. loadListView reruns the query and rebuilds the adapter
 * after each change to the order or the content. A banner ad and an interstitial ad are loaded at
 * start, and a loaded interstitial is shown before the help screen opens.
 */
package com.zenmeria.qrcodescangenerator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Single list screen; the database handle is opened once in onCreate and reused by every query and
 * delete that follows.
 */
public class SavedData extends AppCompatActivity {

	DBHelper dbHelper;
    SQLiteDatabase dataBase;
	/**
	 * The cursor currently held by the adapter; loadListView closes it before replacing it with a
	 * fresh query.
	 */
	Cursor cursor;

	SimpleCursorAdapter scAdapter;
	TextToSpeech tts;
	ListView lvDB;
	Parcelable state = null;

	TextView header;

	/**
	 * These fields hold the row last acted on and carry it from a click handler to a dialog or an
	 * activity result, so each handler fills them before it opens anything that reads them.
	 */
	String strId;
	String strDate;
	String strMessage;
	String strDataMes;
	String strPdfFileName;

	/**
	 * 0 lists rows by DateTime ascending and 1 descending; the value is saved under the "sort" key
	 * so it survives restarts.
	 */
	int intSort;

	/**
	 * mAdView is the container taken from the layout, and adView is the banner that is built in
	 * code and placed inside it.
	 */
	AdView adView;
	AdView mAdView;
	AdRequest adRequest;

	/**
	 * Stays null until the load succeeds and is set back to null once the ad is dismissed, so it
	 * is shown at most once per load.
	 */
	InterstitialAd mInterstitialAd;

	/**
	 * Request code that lets onActivityResult pick out the folder picker's result from any other
	 * result.
	 */
	static final int WRITE_PDF = 26;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_data);

		lvDB = findViewById(R.id.listViewDB);
		header = findViewById(R.id.header);
		dbHelper = new DBHelper(this);
        dataBase = dbHelper.getWritableDatabase();

		SharedPreferences sharedPrefsSt = PreferenceManager.getDefaultSharedPreferences(this);
		// Default 0, so a first run lists the oldest rows first.
		intSort = sharedPrefsSt.getInt("sort", 0);

		// Must run after lvDB, header, dataBase and intSort are set, because loadListView uses all
		// four.
		loadListView();
		lvDB.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
		mAdView = findViewById(R.id.adView);
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string
				.admob_main_banner_id));
		mAdView.addView(adView);
		adRequest = new AdRequest.Builder().build();
		// The banner size depends on the current screen width, so it is computed before loading.
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		adView.loadAd(adRequest);


		// The load finishes asynchronously, and until it does mInterstitialAd is null, so a help
		// press in that time opens help at once.
		InterstitialAd.load(this, getString(R.string.admob_cdnintertitle1), adRequest,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

						mInterstitialAd = interstitialAd;

					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

						mInterstitialAd = null;

					}
				});

	}

	/**
	 * Converts the display width from pixels to density-independent units for the adaptive banner;
	 * for example 1080 px at density 2.625 gives 411.43, which the int cast truncates to 411.
	 */
	private AdSize getAdSize() {

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_saved, menu);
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
		switch (item.getItemId()) {
			case R.id.add:

				Intent intentAdd = new Intent(SavedData.this,
						ActivityGen.class);
				intentAdd.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentAdd);
				return true;

			case R.id.help:

				// With a loaded ad, help is started only from the dismissal callback, so the user
				// sees the ad first; clearing the field makes later presses open help directly.
				if (mInterstitialAd != null) {
					mInterstitialAd.show(SavedData.this);
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdDismissedFullScreenContent() {
							mInterstitialAd = null;
							Intent intentHelp = new Intent(SavedData.this.getApplicationContext(), HelpActivity.class);
							intentHelp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intentHelp);
						}
					});
				} else {
					Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
					intentHelp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intentHelp);
				}
					return true;

					case R.id.item_menu_about:

					// LinkMovementMethod makes any links in the about text clickable inside the
					// dialog.
					TextView message = new TextView(this);
					message.setText(R.string.urlEmail);
					message.setGravity(Gravity.CENTER);
					message.setMovementMethod(LinkMovementMethod.getInstance());
					final AlertDialog adb = new AlertDialog.Builder(this).create();
					adb.setTitle(R.string.app_name_ver);
					adb.setView(message);
					adb.setIcon(R.mipmap.ic_launcher);
					adb.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					adb.show();
					// The OK button is looked up only after show(), because AlertDialog creates
					// its buttons when shown; the new layout params stretch it to full width and
					// center it.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.gravity = Gravity.CENTER;
					Button okbtn = adb.getButton(DialogInterface.BUTTON_POSITIVE);
					okbtn.setLayoutParams(param);
					return true;

				case R.id.rateit:

					Intent gplay = new Intent(Intent.ACTION_VIEW, Uri.parse
							("https://play.google.com/store/apps/details?id=com.zenmeria.qrcodescangenerator"));
					startActivity(gplay);
					return true;

				case R.id.sort:

					// Toggles between 0 and 1; any stored value other than 1 becomes 1.
					if (intSort==1){
						intSort = 0;
					} else  {
						intSort = 1;
					}
					SharedPreferences sharedPrefsSt = PreferenceManager.getDefaultSharedPreferences(this);
					SharedPreferences.Editor editor = sharedPrefsSt.edit();
					editor.putInt("sort", intSort);
					// apply() writes asynchronously; the saved value is what onCreate reads next
					// time, while loadListView uses the field at once.
					editor.apply();
					loadListView();
					return true;

				case R.id.visit_site:
					String url = getString(R.string.item_urlsite);
					Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(site);
					return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects strId and strDataMes to be set by the row's delete button first. The "OK" button is
	 * set as the negative button and performs the delete, while the positive button cancels, and
	 * the dialog cannot be dismissed any other way.
	 */
	public void alertDelete() {

		AlertDialog.Builder ad = new AlertDialog.Builder(SavedData.this);
		ad.setTitle(R.string.item_deletesel)  // заголовок
				.setMessage(strDataMes) // сообщение
				.setIcon(R.mipmap.ic_launcher)
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {

								// The row is matched by its id, so other rows with the same
								// message stay.
								dataBase.delete("tableQR", "_id=?", new String[] {strId});
								strMessage = null;
								lvDB.setSelector(getResources().getDrawable(R.drawable.listview_transparent));
								// Re-querying removes the deleted row from the list and updates
								// the count in the header.
								loadListView();
								scAdapter.notifyDataSetChanged();
								lvDB.invalidateViews();

							}
						})
				.setPositiveButton(R.string.item_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.cancel();
								strMessage = null;
								lvDB.setSelector
										(getResources().getDrawable(R.drawable.listview_transparent));
							}
						});

		ad.create().show();
	}

	/**
	 * Rebuilds the list from a fresh query in the current sort order; for example, with three rows
	 * the header shows the all-tasks label followed by " 3".
	 */
	public void loadListView() {

		if (cursor != null) {
			cursor.close();
		}
		if (intSort == 0) {
			cursor = dataBase.rawQuery("SELECT * FROM tableQR ORDER BY DateTime ASC",null);
		} else {
			cursor = dataBase.rawQuery("SELECT * FROM tableQR ORDER BY DateTime DESC",null);
		}

		// Maps the DateTime column into tvText1 and the Message column into tvText2 of each row
		// layout.
		String[] from = new String[]{"DateTime", "Message"};
		int[] to = new int[]{R.id.tvText1, R.id.tvText2};

		scAdapter = new MySimpleCursorAdapter(this, R.layout.item, cursor, from, to);
		lvDB.setAdapter(scAdapter);
		LayoutAnimationController controller =
				AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_controller);
		lvDB.setLayoutAnimation(controller);

		String alltask = getString(R.string.item_alltasks);

		header.setText(alltask + " " + cursor.getCount());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns a code other than RESULT_OK and nothing is written.
		if (resultCode == RESULT_OK) {

			if (requestCode == WRITE_PDF) {

				// The result is a folder tree URI, and taking the persistable permission keeps
				// write access to that folder beyond this activity.
				DocumentFile pickedDir = DocumentFile.fromTreeUri(this, data.getData());
				grantUriPermission(getPackageName(), data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// The user's name gets the extension appended, so "notes" becomes "notes.pdf".
				DocumentFile pdfFile = pickedDir.createFile("*/*", strPdfFileName + ".pdf");

				createPdfFile(pdfFile);

			}
		}

	}

	/**
	 * Writes a one-paragraph PDF with strMessage centered in 24-point black text; the font comes
	 * from the app's assets with Identity-H encoding and is embedded, so text outside Latin script
	 * can render. On failure the user is told and the created file is deleted.
	 */
	private void createPdfFile(DocumentFile pdfFile) {

		BaseFont baseFont = null;
		try {
			baseFont = BaseFont.createFont("/assets/arialmt.ttf", BaseFont.IDENTITY_H, true);
		} catch (DocumentException | IOException e1) {
			e1.printStackTrace();
		}
		Font f = new Font(baseFont, 24, Font.NORMAL, BaseColor.BLACK);

		try {

			Document document = new Document();
			OutputStream outputStream = getContentResolver().openOutputStream(pdfFile.getUri());
			PdfWriter.getInstance(document, outputStream);

			document.open();

			Paragraph paragraph = new Paragraph(strMessage, f);

			paragraph.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(paragraph);

			// Closing the document finishes the PDF structure before the underlying stream is
			// flushed and closed.
			document.close();
			outputStream.flush();
			outputStream.close();

			Toast.makeText(getBaseContext(), "File PDF saved", Toast.LENGTH_LONG).show();

		} catch (DocumentException | IOException e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "File PDF not saved", Toast.LENGTH_LONG).show();
			// Removes the empty or partial file left by the failed write.
			pdfFile.delete();
		}

	}

	/**
	 * Keeps its own reference to the cursor so each row's click handlers can move it back to their
	 * row when clicked.
	 */
	public class MySimpleCursorAdapter extends SimpleCursorAdapter {
		public Cursor cur;
		public Context context;

		public MySimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
		int[] to) {
			super(context, layout, c, from, to);

			cur = c;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Positions the shared cursor on this row before bindView reads its columns.
			cur.moveToPosition(position);

			ViewHolder holder;

			// A recycled row view already carries its button references in its tag, so views are
			// inflated and looked up only for new rows.
			if (convertView == null) {

				// Get the views
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item, parent, false);
				holder = new ViewHolder();
				holder.addCPButton = convertView.findViewById(R.id.addcp);
				holder.recyclerButton = convertView.findViewById(R.id.recbutton);
				holder.shareButton = convertView.findViewById(R.id.sharebutton);
				holder.editButton = convertView.findViewById(R.id.editbutton);
				holder.qrcodeButton = convertView.findViewById(R.id.qrcodebutton);
				holder.speakButton = convertView.findViewById(R.id.speakbutton);
				holder.pdfButton = convertView.findViewById(R.id.pdfbutton);
				TextView textView = convertView.findViewById(R.id.tvText1);
				textView.setTextColor(Color.BLACK);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Fills tvText1 and tvText2 from the cursor's current row using the from/to mapping
			// given to the constructor.
			bindView(convertView, context, cur);

			// Listeners are set again on every getView call because a recycled view may now show
			// another position, and each handler moves the cursor again at click time because
			// drawing other rows will have moved it since.
			holder.addCPButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// column 1 is the date/time, column 2 the message
					cur.moveToPosition(position);
					strDate = cur.getString(1);
					strMessage = cur.getString(2);
					strDataMes = strDate + "\n" + strMessage;

					ClipboardManager clipboard =
							(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text_to_be_copied", strMessage);
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getApplicationContext(), strMessage,
							Toast.LENGTH_SHORT).show();

				}
			});

			holder.recyclerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					cur.moveToPosition(position);
					// Column 0 is the row id that alertDelete uses to delete exactly this row.
					strId = cur.getString(0);
					strDate = cur.getString(1);
					strMessage = cur.getString(2);
					strDataMes = strDate + "\n" + strMessage;

					state = lvDB.onSaveInstanceState();
					alertDelete();

				}
			});

			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					cur.moveToPosition(position);
					strMessage = cur.getString(2);
					final Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
					shareIntent.setType("text/plain");
					startActivity(shareIntent);

				}
			});

			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					cur.moveToPosition(position);
					strDate = cur.getString(1);
					strMessage = cur.getString(2);
					strDataMes = strDate + "\n" + strMessage;
					state = lvDB.onSaveInstanceState();
					// Closes this list before opening the editor, which receives the row's date
					// and message as extras.
					finish();
					Intent edit = new Intent(SavedData.this, EditActivity.class);
					edit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					edit.putExtra("dateEdit", strDate);
					edit.putExtra("scanMessage", strMessage);
					startActivity(edit);

				}
			});

			holder.qrcodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					cur.moveToPosition(position);
					strMessage = cur.getString(2);
					state = lvDB.onSaveInstanceState();
					Intent actGen = new Intent(SavedData.this, QRGenActivity.class);
					actGen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					actGen.putExtra("messageEdit", strMessage);
					startActivity(actGen);

				}
			});

			holder.speakButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					cur.moveToPosition(position);
					strMessage = cur.getString(2);

					// Any earlier engine is stopped and released first, so only one engine exists
					// and earlier speech does not overlap the new one.
					if (tts != null) {
						tts.stop();
						tts.shutdown();
					}
					// Speech can start only in onInit, after the engine is ready, and it reads
					// strMessage at that moment.
					tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
						@Override
						public void onInit(int status) {
							if (status == TextToSpeech.SUCCESS) {
								tts.setLanguage(Locale.getDefault());
								tts.speak(strMessage, TextToSpeech.QUEUE_FLUSH, null);
							} else
								Toast.makeText(getApplicationContext(), "Can't initialize TextToSpeech",
										Toast.LENGTH_SHORT).show();
						}
					});

				}
			});

			holder.pdfButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Export runs in three steps: this dialog asks for a file name, the folder
					// picker chooses where the file goes, and onActivityResult writes the file.
					final Dialog dialog = new Dialog(SavedData.this);
					dialog.setContentView(R.layout.dialog_file_name_pdf);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);

					final EditText editFileName = dialog.findViewById(R.id.file_name);

					Button buttonOk = dialog.findViewById(R.id.Ok);
					Button buttonCancel = dialog.findViewById(R.id.Cancel);
					buttonOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// An empty name is rejected and the dialog stays open.
							if (editFileName.getText().toString().length() > 0) {

								strPdfFileName = editFileName.getText().toString();

								cur.moveToPosition(position);
								// The message is stored now because the PDF is written later, when
								// the picker's result arrives.
								strMessage = cur.getString(2);

								Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
								startActivityForResult(intent, WRITE_PDF);
								dialog.dismiss();

							} else {
								Toast.makeText(getApplicationContext(), "Please enter PDF file " +
										"name!", Toast.LENGTH_SHORT).show();
							}

						}
					});
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			});

			return convertView;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The speech engine and the list's cursor are released with the screen.
		if (tts != null) {
			tts.shutdown();
		}
		cursor.close();
	}

	// Holder Class
	private static class ViewHolder {

		/**
		 * The row's seven action buttons, found once when the row view is inflated.
		 */
		ImageView addCPButton;
		ImageView recyclerButton;
		ImageView shareButton;
		ImageView editButton;
		ImageView qrcodeButton;
		ImageView speakButton;
		ImageView pdfButton;

	}

}
