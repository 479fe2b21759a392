/*
 * Shows a grid of eight devotional categories and opens the MusicPlayer activity for the one
 * tapped, passing its display text and its tag. Three static lists hold each category's tag, label
 * and image, matched by index. They are refilled in both the constructor and onCreate. Pressing
 * back either shows a one-time rating dialog or needs a second press within two seconds to exit.
 * openAppStpreRate records that the rating prompt was answered, then opens the Play Store app or,
 * if it is not installed, the store web page.
 */
package com.melsalor.bhakticollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainClass extends Activity {

	static MediaPlayer mediaPlayer = null;
	/**
	 * These static lists are parallel: entry i of tagCategory, descript and images all describe
	 * the same grid cell, so additions must keep the same order in every list.
	 */
	static ArrayList<String> descript = new ArrayList<String>();
	static ArrayList<String> tagCategory = new ArrayList<String>();
	static ArrayList<Integer> images = new ArrayList<Integer>();
	ImageButton more , share;

	public ArrayList<ListModel> CustomListViewValuesArr = new ArrayList<ListModel>();
	/**
	 * True only during the two seconds after a back press, which is what lets the next press exit.
	 */
	Boolean status = false;
	/**
	 * Static so that the static openAppStpreRate can write to it; it is only assigned in onCreate,
	 * so that method needs onCreate to have run first.
	 */
	static SharedPreferences settings;


	final String PREFS_NAME = "MyPrefsFile";

	public static int pos;
	private GridView gridView;
	static String category;
	private GridviewAdapter mAdapter;

	/**
	 * The lists are static and outlive instances, so each one is cleared before filling; without
	 * this a new instance would append a second set of eight entries.
	 */
	public MainClass() {
		tagCategory.clear();
		tagCategory.add("AartiSangrah");
		tagCategory.add("GaneshVandana");
		tagCategory.add("ShivAradhana");
		tagCategory.add("LordRam");
		tagCategory.add("LordHanumman");
		tagCategory.add("LordRadheKriahna");
		tagCategory.add("KabirAmritVani");
		tagCategory.add("MixBhakti");
		descript.clear();
		descript.add("Aarti Sangrah");
		descript.add("Ganesh Vandana");
		descript.add("Shiv Aradhana");
		descript.add("Lord Ram");
		descript.add("Lord Hanumman");
		descript.add("Lord Radhe Kriahna");
		descript.add("Kabir AmritVani");
		descript.add("Mix Bhakti");
		images.clear();
		images.add(R.drawable.arati);
		images.add(R.drawable.ganesh);
		images.add(R.drawable.lordshiva);
		images.add(R.drawable.shreeram);
		images.add(R.drawable.lordhanumman);
		images.add(R.drawable.lordradhey);
		images.add(R.drawable.kabir);
		images.add(R.drawable.remix);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.front_page);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);


		// Refilled with the same clear-then-add steps, so each list again holds exactly eight
		// entries in matching order.
		tagCategory.clear();
		tagCategory.add("AartiSangrah");
		tagCategory.add("GaneshVandana");
		tagCategory.add("ShivAradhana");
		tagCategory.add("LordRam");
		tagCategory.add("LordHanumman");
		tagCategory.add("LordRadheKriahna");
		tagCategory.add("KabirAmritVani");
		tagCategory.add("MixBhakti");
		descript.clear();
		images.clear();
		descript.add("Aarti Sangrah");
		descript.add("Ganesh Vandana");
		descript.add("Shiv Aradhana");
		descript.add("Lord Ram");
		descript.add("Lord Hanumman");
		descript.add("Lord Radhe Kriahna");
		descript.add("Kabir AmritVani");
		descript.add("Mix Bhakti");
		images.add(R.drawable.arati);
		images.add(R.drawable.ganesh);
		images.add(R.drawable.lordshiva);
		images.add(R.drawable.shreeram);
		images.add(R.drawable.lordhanumman);
		images.add(R.drawable.lordradhey);
		images.add(R.drawable.kabir);
		images.add(R.drawable.remix);

		// Only labels and images go to the adapter; tagCategory stays aligned with them by index
		// and is read directly on click.
		mAdapter = new GridviewAdapter(this, descript, images);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// String.valueOf turns whatever the adapter returns into text, so a null item
				// would be sent as "null".
				category = String.valueOf(mAdapter.getItem(position));
				pos = position;  //Position in the grid
				Intent i = new Intent(getApplicationContext(), MusicPlayer.class);
				// If the check on Splash.path fails, MusicPlayer.assets is set true; nothing here
				// sets it back to false, so it stays true for later taps.
				if (!Splash.chkExists(Splash.path)) {
					MusicPlayer.assets = true;
				}
				i.putExtra("itemCategory", category);
				// For example, tapping position 3 sends the tag "LordRam".
				i.putExtra("category", tagCategory.get(position));
				startActivity(i);
			}
		});

	}


	@Override
	public void onBackPressed(){
		// The default is true, so every back press shows this dialog until openAppStpreRate stores
		// false.
		if (settings.getBoolean("my_first_time", true)) {
			Log.d("Comments", "First time");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("If you enjoy using "+getApplicationContext().getResources().getString(R.string.app_name)+", please take a moment to rate it. Thanks for your support!");
			// "Remind me Later" ends the process without storing the flag, so the dialog returns
			// on the next back press after relaunch.
			builder.setTitle("Rate "+getApplicationContext().getResources().getString(R.string.app_name)).setPositiveButton("Remind me Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					System.exit(0);
				}
			}).setIcon(R.drawable.logo).setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					try {
						// Any exception is swallowed, so if the store launch fails, System.exit is
						// skipped and the app stays open.
						openAppStpreRate(getApplicationContext());
						System.exit(0);

					}
					catch (Exception e) {
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {

			// The first press sets status and shows the toast. A second press within 2000 ms
			// finishes the activity and opens the home screen.
			if (status) {
				super.onBackPressed();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startMain);
			}
			status = true;
			Toast.makeText(this,  "Press again to exit" , Toast.LENGTH_SHORT).show();
			// Clears the flag after 2000 ms, so a later press counts as a new first press.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					status = false;
				}
			}, 2000L);
		}
	}

	public static void openAppStpreRate(Context context) {
		final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		boolean marketFound = false;
		// commit writes the flag synchronously before any launch, so the rating prompt is not
		// shown again even if no store is found.
		settings.edit().putBoolean("my_first_time", false).commit();

		// find all applications able to handle the rate intent
		final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
		// Uses the first resolved activity whose package is com.android.vending and pins the
		// intent to it.
		for (ResolveInfo otherApp: otherApps) {
			// look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {

				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName componentName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name
						);
				// make sure it does NOT open in the stack of your activity,
				// task reparenting if needed
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// this make sure only the Google Play app is allowed to
				// intercept the intent
				intent.setComponent(componentName);
				context.startActivity(intent);
				marketFound = true;
				break;
			}
		}

		// if Google Play not present in the system redirect to web app..
		if (!marketFound) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ context.getPackageName()));
			// The caller passes the application context, and starting an activity from a
			// non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}
}
