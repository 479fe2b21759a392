/*
 * Decides at startup whether to download the playlist file, keep a cached copy, or go straight to
 * MainClass with MusicPlayer.assets set. When online, the cached file at path is deleted and
 * downloaded again on a background thread behind a progress dialog. When offline with a cached
 * file, that file is kept. When offline with no file, no task runs. Each path starts MainClass and
 * finishes this activity. chkFileExists deletes the file as a side effect when online, while the
 * static chkExists only tests whether it exists.
 */
package com.melsalor.bhakticollection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Splash extends Activity {

	static final String path = "mnt/sdcard/Android/data/bhakti.1";
	private static String file_url = "http://playlist.example/android/links/Bhakti.xml";
	public AlertDialog myAlertDialog;
	private ProgressDialog qprogress;
	Boolean loaded=false;
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	Dialog dialog;


	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spl);

		// The dialog is set up here; its button closes it and ends the whole process with
		// System.exit.
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dilouge);
		dialog.setTitle("Please Check your Internet Connection!");
		TextView txt=(TextView) dialog.findViewById(R.id.textView);
		txt.setText("Its need first Time Internet Connection to Load configuration");
		txt.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		ImageView image = (ImageView) dialog.findViewById(R.id.image);
		image.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_dialog_info));
		Button dismissButton = (Button) dialog.findViewById(R.id.button);
		// if decline button is clicked, close the custom dialog
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close dialog
				dialog.dismiss();
				System.exit(0);

			}
		});

		// Online, isNetworkAvailable short-circuits, so chkFileExists is not called here. Offline,
		// chkFileExists returns true only if a cached file exists.
		if (isNetworkAvailable() || chkFileExists(path)) {
			qprogress = new ProgressDialog(this);
			new AsyncTask<String, String, String>() {

				@Override
				protected  void onPreExecute() {
					qprogress.setMessage("Loading Playlist Please wait...");
					qprogress.setIndeterminate(false);
					qprogress.setCancelable(false);
					qprogress.show();	}
				protected String doInBackground(String... f_url) {

					// Checked again on the worker thread: online it deletes the cached file and
					// returns false, so a fresh download follows; offline with a file it returns
					// true and nothing is fetched.
					if (chkFileExists(path)) {
						System.out.println("chkFileExists(path)");
					} else {
						System.out.println("chkFileExists(path) else");
						try {
							URL url = new URL(file_url);
							URLConnection conection = url.openConnection();
							conection.connect();
							conection.getContentLength();
							InputStream input = new BufferedInputStream(url.openStream(), 8192);
							OutputStream output = new FileOutputStream(path);
							byte data[] = new byte[1024];
							long total = 0;
							int count;
							// Copies the response in 1024-byte chunks until read returns -1 at end
							// of stream.
							while ((count = input.read(data)) != -1) {
								total += count;
								output.write(data, 0, count);
							}
							output.flush();
							output.close();
							input.close();
						} catch (Exception e) {
							Log.e("Error: ", e.getMessage());
							// No partial playlist is kept: without one, MainClass falls back to the
							// bundled catalogue.
							new File(path).delete();
						}
					}
					return null;
				}
				// Runs on the UI thread after doInBackground returns, whether or not the download
				// succeeded.
				protected void onPostExecute(String file_url) {
					Intent i = new Intent(Splash.this, MainClass.class);
					System.out.println("onPostExecute");
					startActivity(i);
					finish();
					qprogress.dismiss();
				}
			}.execute();

		} 
		else {
			// No network and no cached file: nothing is downloaded and MusicPlayer.assets is set
			// before MainClass starts.
			Intent i = new Intent(Splash.this, MainClass.class);
			MusicPlayer.assets = true;
			System.out.println("CustomizedListView.assets");
			startActivity(i);
			finish();
		}
	}
	/**
	 * Returns true only when the file at path exists and there is no network. When online, it
	 * deletes the file and returns false. If the network check throws, it treats the file as
	 * present.
	 */
	public Boolean chkFileExists(String filePath) {
		Boolean localFile = false;
		File fp=new File(path);
		if(fp.exists()){
			try {
				if(isNetworkAvailable()){fp.delete(); localFile= false;
				}
				else {localFile = true;}
			} catch (final Exception ex) {
				localFile = true;
			}
		}		
		System.out.println("Local File Path :--  "+localFile +"  :  " + path);
		return localFile;
	}
	/**
	 * Only tests for the file and never deletes it, so MainClass can call it without a Splash
	 * instance.
	 */
	public static Boolean chkExists(String filePath) {
		Boolean localFile = false;
		File fp=new File(path);
		if(fp.exists()){
			localFile = true;
		}		
		System.out.println("Local File Path :--  " + path);
		return localFile;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	void turnOnWiFi() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
	}

	void restartActivity() {
		final Runnable task = new Runnable() {

			public void run() {

			}
		};
		worker.schedule(task, 5, TimeUnit.SECONDS);

	}

}
