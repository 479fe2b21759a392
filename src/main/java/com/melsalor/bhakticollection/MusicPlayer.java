/*
 * Plays the songs of one category, listed in an XML catalog that onCreate reads either from a
 * bundled asset or from the file at Splash.path, depending on the static assets flag. The song
 * URLs found under the chosen category go into the static songsUrl list, which feeds both the list
 * rows and the single MediaPlayer. playSongs, nextSongs, preSongs, completeSongs and play each set
 * the player's source and prepare it on a background AsyncTask, preferring a downloaded copy found
 * by chkFileExists over the network URL; onPrepared then starts playback. counter holds the index
 * of the loaded track and pos the index picked in the list, and updateTime copies counter back
 * into pos. A CountDownRunner thread ticks once a second to re-enable the track buttons and
 * refresh the icons and seek bar range, while onEverySecond moves the seek bar during playback.
 */
package com.melsalor.bhakticollection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressLint("InlinedApi")
public class MusicPlayer extends Activity implements
		OnCompletionListener, Runnable, OnPreparedListener {

	/**
	 * Tag names in the catalog: KEY_SONG is the element for one song, and the others name its
	 * child elements, which getValue reads.
	 */
	static final String KEY_SONG = "song"; // parent node
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_SONG_URL = "song_url";

	/**
	 * Static, so it outlives the activity; it holds the current category's song URLs in catalog
	 * order, and pos, counter and the num passed to play are all indexes into it.
	 */
	static List<String> songsUrl = new ArrayList<String>();

	/**
	 * mainclasspos is copied from MainClass.pos, the tapped category, on every launch; saved state
	 * restores it on recreation.
	 */
	static int pos = 0, mainclasspos = MainClass.pos;
	/**
	 * Decides the catalog source in onCreate: true opens the bundled asset, false opens the file
	 * at Splash.path.
	 */
	static boolean assets;
	ImageButton play, pause, more, next, pre, download;
	TextView elapsedTime, totalTime, songName;
	/**
	 * Its max is set to the track duration, so progress is measured in milliseconds.
	 */
	public static SeekBar songProgressBar;
	RelativeLayout mainlayout;
	Handler mHandler = new Handler();

	/**
	 * Set to this activity in onCreate and passed to CustomAdapter as its first argument.
	 */
	public MusicPlayer CustomListView = null;
	/**
	 * One ListModel row per entry of songsUrl, appended by setListData.
	 */
	public ArrayList<ListModel> CustomListViewValuesArr = new ArrayList<ListModel>();

	ListView list;
	CustomAdapter adapter;
	MediaPlayer mediaPlayer;
	/**
	 * One dialog shared by every loading task: shown in onPreExecute and closed in onPostExecute,
	 * or in onPrepared if that comes first.
	 */
	ProgressDialog qprogress;
	/**
	 * Playback position in milliseconds, refreshed by updateTime; it is saved with the state and
	 * play seeks back to it after recreation.
	 */
	private int current = 0;
	/**
	 * Set only by the phone listener, so that the end of a call resumes only playback that the
	 * call itself paused.
	 */
	private boolean pausedByCall = false;
	private boolean paused = false;
	/**
	 * Set in onCreate when saved state shows a loaded song, which makes onCreate resume it through
	 * play.
	 */
	private boolean playFlag = false;
	private boolean flagAdmob = false;

	String img;
	Thread myThread;
	/**
	 * Length of the loaded track in milliseconds, taken from getDuration while playing; it sets
	 * the seek bar max and the total time label.
	 */
	private int duration = 0;
	private InterstitialAd interstitial;
	AdView adView;
	

	int id = 1;
	ListModel tempValues;

	/**
	 * status gates next, previous and list taps: it is cleared once a tap is accepted and set back
	 * to true by onPrepared and by every CountDownRunner tick. exit is set by onDestroy.
	 */
	Boolean status = true, exit = false;
	/**
	 * Counter behind the icon blinking in CountDownRunner.
	 */
	int blink = 1;

	/**
	 * category is the tag searched for in the catalog; itemCategory is only stored on each list
	 * row.
	 */
	String itemCategory, category;

	/**
	 * Filled in onCreate; creatAdmob draws one entry at random for each interstitial request.
	 */
	List<String> adUnitIds = new ArrayList<String>();

	/**
	 * Runs on the UI thread through the seek bar's message queue. It reposts itself a second later
	 * only while the player is playing, so the chain stops on its own at pause or completion.
	 */
	private Runnable onEverySecond = new Runnable() {
		public void run() {

			if (songProgressBar != null) {
				songProgressBar.setProgress(mediaPlayer.getCurrentPosition());
			}

			if (mediaPlayer.isPlaying()) {
				songProgressBar.postDelayed(onEverySecond, 1000);
				updateTime();
			}
		}
	};

	/**
	 * Builds a new interstitial for each call, loads it, and shows it from onAdLoaded as soon as
	 * it arrives; closing it sets flagAdmob.
	 */
	private void creatAdmob() {

		interstitial = null;
		interstitial = new InterstitialAd(MusicPlayer.this);

		Random myRandomizer = new Random();
		// nextInt(size) yields 0 to size-1, so with the 51 ids added in onCreate any index from 0
		// to 50 can be chosen.
		String random = adUnitIds.get(myRandomizer.nextInt(adUnitIds.size()));
		System.out.println("IIIDDDDD=  " + random);
		interstitial.setAdUnitId(random);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}

			@Override
			public void onAdClosed() {
				flagAdmob = true;
				System.out.println("onAdClosed");
			}
		});
	}

	/**
	 * Shows the ad only if it has loaded; otherwise the call does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("itemCategory", itemCategory);
		savedInstanceState.putString("category", category);
		savedInstanceState.putInt("pos", pos);
		savedInstanceState.putInt("mainclasspos", mainclasspos);
		savedInstanceState.putInt("current", current);
		savedInstanceState.putBoolean("flag", paused);
		savedInstanceState.putInt("duration", duration);

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		mainclasspos = MainClass.pos;
		// Saved state is read before super.onCreate so that counter, current and playFlag are set
		// before the player is built below. A saved duration above 1 means a song had been loaded,
		// and that is what triggers the resume through play() below.
		if (savedInstanceState != null) {
			// The constructor refills MainClass's static lists, which setListData reads.
			new MainClass();
			itemCategory = savedInstanceState.getString("itemCategory");
			category = savedInstanceState.getString("category");

			pos = savedInstanceState.getInt("pos");
			mainclasspos = savedInstanceState.getInt("mainclasspos");
			// The restored list position also becomes the loaded track index, because updateTime
			// keeps pos equal to counter while a song plays.
			counter = pos;
			current = savedInstanceState.getInt("current");
			paused = savedInstanceState.getBoolean("flag");
			duration = savedInstanceState.getInt("duration");

			if (duration > 1) {
				playFlag = true;
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		System.out.println("FLAG== " + assets);
		mainlayout = (RelativeLayout) findViewById(R.id.mainlayout);
		pre = (ImageButton) findViewById(R.id.pre);
		play = (ImageButton) findViewById(R.id.play);
		next = (ImageButton) findViewById(R.id.next);
		elapsedTime = (TextView) findViewById(R.id.timer1);
		totalTime = (TextView) findViewById(R.id.timer2);
		songName = (TextView) findViewById(R.id.songName);
		download = (ImageButton) findViewById(R.id.download);
		more = (ImageButton) findViewById(R.id.more);

		songProgressBar = (SeekBar) findViewById(R.id.seekBar1);

		CustomListView = this;

		Bundle extras = getIntent().getExtras();

		// When the launching intent has extras, its category values replace any that were read
		// from saved state.
		if (extras != null) {
			itemCategory = extras.getString("itemCategory");
			category = extras.getString("category");

		}
		// 51 ids are added below, so creatAdmob's random index always has a non-empty list to pick
		// from.
		adUnitIds.clear();

		adUnitIds.add("ca-app-pub-0000000000000000/0000000001");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000002");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000003");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000004");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000005");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000006");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000007");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000008");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000009");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000010");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000011");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000012");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000013");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000014");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000015");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000016");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000017");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000018");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000019");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000020");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000021");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000022");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000023");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000024");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000025");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000026");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000027");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000028");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000029");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000030");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000031");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000032");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000033");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000034");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000035");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000036");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000037");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000038");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000039");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000040");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000041");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000042");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000043");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000044");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000045");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000046");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000047");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000048");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000049");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000050");
		adUnitIds.add("ca-app-pub-0000000000000000/0000000051");
		
		// The banner in the layout loads its own request, separate from the interstitial.
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		// Must run after adUnitIds is filled above, because creatAdmob picks a random index with
		// nextInt(adUnitIds.size()), which throws on an empty list.
		creatAdmob();
		
		// songsUrl is static, so the previous category's URLs are dropped before the catalog is
		// parsed again.
		songsUrl.clear();
		Document doc;
		ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();

		try {

			InputStream is;

			if (assets) {
				System.out.println("Assets");

				AssetManager assetManager = getApplicationContext().getAssets();
				is = assetManager.open("bhakti.1");
			} else {
				System.out.println("MNT");
				is = new FileInputStream(Splash.path);
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// normalize merges adjacent text nodes, so getElementValue finds each value in a
			// single text node.
			doc = db.parse(new InputSource(is));
			is.close();
			doc.getDocumentElement().normalize();
			System.out.println("category:  "+category);
			// Every element with the category's tag is searched at any depth, and their songs are
			// appended in document order; two matching elements with 3 and 2 songs give 5 URLs.
			NodeList nl = doc.getElementsByTagName(category);
			System.out.println(" nl.getLength()" + nl.getLength());
			for (int i = 0; i < nl.getLength(); i++) {

				System.out.println(" nl.item(i)" + nl.item(i));
				Node node = nl.item(i);
				// getElementsByTagName returns only elements, so this cast holds.
				Element playlistElement = (Element) node;

				NodeList title = playlistElement.getElementsByTagName(KEY_SONG);
				for (int j = 0; j < title.getLength(); j++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) title.item(j);
					// getValue returns "" for a missing child, so no map entry is ever null.
					map.put(KEY_ID, getValue(e, KEY_ID));
					map.put(KEY_TITLE, getValue(e, KEY_TITLE));
					map.put(KEY_ARTIST, getValue(e, KEY_ARTIST));
					map.put(KEY_DURATION, getValue(e, KEY_DURATION));
					map.put(KEY_SONG_URL, getValue(e, KEY_SONG_URL));
					// Playback, the list rows and the download button all work from this URL list.
					songsUrl.add(getValue(e, KEY_SONG_URL));
					System.out.println(getValue(e, KEY_SONG_URL));
					songsList.add(map);
				}
			}
		} catch (Exception e) {
			// Any parse or read failure ends up here and leaves songsUrl holding whatever was
			// added before it failed.
			System.out.println("XML Pasing Excpetion = " + e);
		}

		// A parse failure or a category with no songs leaves the list empty, with nothing to show
		// or play: say so and go back to the grid.
		if (songsUrl.isEmpty()) {
			showCustomAlert("No Songs");
			finish();
			return;
		}

		// Requires songsUrl to have an entry at pos.
		songName.setText(capFirstLeter(songsUrl.get(pos)
				.substring(songsUrl.get(pos).lastIndexOf('/') + 1)
				.replaceAll("_", " ").replaceAll(".mp3", "")));

		// Needs songsUrl filled and mainclasspos set, both done above.
		setListData();

		Resources res = getResources();
		list = (ListView) findViewById(R.id.list);
		// Must exist before play below, whose onPreExecute shows it.
		qprogress = new ProgressDialog(this);

		// Create custom adapter for listview
		adapter = new CustomAdapter(CustomListView, CustomListViewValuesArr,
				res);
		list.setAdapter(adapter);

		// Media Player
		mediaPlayer = new MediaPlayer();
		// Completion hands over to completeSongs, and preparation to onPrepared, which starts
		// playback.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);

		if (playFlag) {
			// savedInstanceState is non-null here, since playFlag is set only when it was. play
			// resumes the saved track and seeks to the saved position.
			play(savedInstanceState.getInt("pos"));
		}

		// Attaches the seek bar listener, so only drags by the user move the player.
		seek();

		// Keeps ticking until onDestroy interrupts the thread.
		Runnable runnable = new CountDownRunner();
		myThread = new Thread(runnable);
		myThread.start();

		more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The caller writes the name with + in place of a space, as the search query
				// expects.
				openAppStore(getApplicationContext(), "Sample+Studio");
			}
		});

		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a tap is accepted, repeated taps are ignored until onPrepared or the next
				// tick sets status again.
				if (status) {
					nextSongs();
					status = false;
				}
			}
		});

		pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status) {
					preSongs();
					status = false;
				}
			}
		});

		download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// counter is the loaded track; an empty result means no downloaded copy exists
				// yet.
				String s = chkFileExists(songsUrl.get(counter));
				if ("".equals(s)) {

					// Each download that starts also requests and shows an interstitial.
					creatAdmob();
					
					File folder = new File(Environment
							.getExternalStorageDirectory() + "/Bhakti Collection");
					
					// mkdirs also creates any missing parent directories; its result is not
					// checked.
					if (!folder.exists()) {
						folder.mkdirs();
					}
					
					String url = songsUrl.get(counter);
					DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(url));

					// After DownloadManager finishes, the next tick's chkFileExists finds this
					// file and switches the download icon to its idle image.
					String fileName = url.substring(url.lastIndexOf('/') + 1)
							.replaceAll("_", " ");

					File destFile = new File(Environment
							.getExternalStorageDirectory() + "/Bhakti Collection", fileName);
					request.setDescription("Downloading via "
							+ getResources().getString(R.string.app_name));
					// The system notification stays visible while downloading and after it
					// completes.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setDestinationUri(Uri.fromFile(destFile));
					// enqueue returns at once; the transfer runs in the system download service,
					// not in this activity.
					downloadManager.enqueue(request);
					Toast.makeText(getApplicationContext(),
							"Downloading started..", Toast.LENGTH_SHORT).show();
				} else {
					showCustomAlert("Already Exists!!");
				}
			}
		});

		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// paused tells a song that the user paused, which resumes in place, apart from one
				// that was never loaded, which is prepared from pos via playSongs.
				if (mediaPlayer.isPlaying()) {
					play.setImageResource(R.drawable.btn_play);
					mediaPlayer.pause();
					paused = true;
				} else {
					if (paused) {
						// Resumes in place without preparing again, and restarts the onEverySecond
						// chain, which stopped at the pause.
						mediaPlayer.start();
						status = true;
						play.setImageResource(R.drawable.btn_pause);
						duration = mediaPlayer.getDuration();
						songProgressBar.setMax(duration);
						songProgressBar.postDelayed(onEverySecond, 1000);
					} else {
						// Loads the song at pos, which a list tap or restored state sets, from the
						// start.
						playSongs();
					}
				}
			}
		});
	}

	/**
	 * Starts playback once the player reports that it is prepared, closes the loading dialog,
	 * opens the gate for track taps again, and registers the call listener.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		qprogress.cancel();
		mp.start();
		status = true;
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	TelephonyManager tm;

	/**
	 * Appends one row per URL, with its name taken from the last URL segment and the category
	 * image chosen by mainclasspos.
	 */
	public void setListData() {

		for (int i = 0; i < songsUrl.size(); i++) {

			final ListModel row = new ListModel();

			/******* Firstly take data in model object ******/
			row.setSongName(songsUrl
					.get(i)
					.substring(songsUrl.get(i).lastIndexOf('/') + 1)
					.replaceAll("_", " ").replaceAll(".mp3", ""));

			// MainClass.images must have an entry at mainclasspos.
			row.setImage(MainClass.images.get(mainclasspos).intValue());
			row.setCategory(itemCategory);

			CustomListViewValuesArr.add(row);
		}
	}

	/**
	 * Called with the tapped row index. pos changes before the gate is checked, so a tap that
	 * status rejects still changes which song a later press of play loads.
	 */
	public void onItemClick(int mPosition) {
		pos = mPosition;
		if (status) {
			playSongs();

			status = false;
		}
	}

	private PhoneStateListener mPhoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and an active call pause playback and set pausedByCall. Returning to idle
			// restarts the player only when a call paused it.
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				// Do something when the incoming call event stopped
				if (!mediaPlayer.isPlaying() && pausedByCall) {

					mediaPlayer.start();
					pausedByCall = false;
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Do something when the call is established/outgoing call
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();

					pausedByCall = true;
				}
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// Do something when the incoming call starts
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();

					pausedByCall = true;
				}
				break;
			default:
				Log.d("Service", "Unknown phone state=" + state);
			}
		}
	};

	/**
	 * onProgressChanged seeks only when fromUser is true, so the setProgress calls from
	 * onEverySecond and run never make the player seek.
	 */
	private void seek() {
		songProgressBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser) {
							mediaPlayer.seekTo(progress);
							updateTime();
						}
					}
				});
	}

	/**
	 * Refreshes the song name and the time labels from the player position and duration, both in
	 * milliseconds.
	 */
	@SuppressLint("DefaultLocale")
	public void updateTime() {

		// Keeps pos in step with the track actually playing, so saved state follows next, previous
		// and completion changes.
		pos = counter;
		songName.setText(songsUrl
				.get(counter)
				.substring(songsUrl.get(counter).lastIndexOf('/') + 1)
				.replaceAll("_", " ").replaceAll(".mp3", ""));
		// The body runs once: nothing in it changes the progress.
		do {
			current = mediaPlayer.getCurrentPosition();

			// Example: duration 245000 gives 0 hours, 4 minutes and 5 seconds, shown as "04:05".
			// 3723000 gives 1, 2 and 3, shown as "01:02:03"; the elapsed label stays mm:ss either
			// way.
			int dSeconds = duration / 1000 % 60;
			int dMinutes = duration / (1000 * 60) % 60;
			int dHours = duration / (1000 * 60 * 60) % 24;

			int cSeconds = current / 1000 % 60;
			int cMinutes = current / (1000 * 60) % 60;
			int cHours = current / (1000 * 60 * 60) % 24;

			if (dHours == 0) {
				elapsedTime.setText(String.format("%02d:%02d", cMinutes, cSeconds));
				totalTime.setText(String.format("%02d:%02d", dMinutes, dSeconds));
			} else {
				elapsedTime.setText(String.format("%02d:%02d", cMinutes, cSeconds));
				totalTime.setText(String.format("%02d:%02d:%02d", dHours, dMinutes, dSeconds));
			}

			try {

				// Integer division gives 0 while current*101 is below duration; with duration
				// 245000 that holds up to current 2425, about the first 2.4 s. A duration of 0
				// makes the division throw ArithmeticException, which the empty catch below takes.
				if (String.valueOf(current * 101 / duration).equals("0")) {
					play.setImageResource(R.drawable.img_btn_play);
				}
				// Progress is in milliseconds, so this holds after the first 100 ms of a track.
				if (songProgressBar.getProgress() >= 100) {

					return;

				}
			} catch (Exception e) {

			}
		} while (songProgressBar.getProgress() > 100);

	}

	/**
	 * Moves on to the next song, or back to the first after the last one.
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCompletion(MediaPlayer mp) {

		completeSongs();
	}

	/**
	 * currentPosition starts at 0, so the loop runs only when getDuration returns 0; it then
	 * sleeps a second and copies the position to the bar until the two differ or an exception ends
	 * it.
	 */
	@Override
	public void run() {
		int currentPosition = 0;
		int total = mediaPlayer.getDuration();
		songProgressBar.setMax(total);
		while (mediaPlayer != null && currentPosition == total) {
			try {
				Thread.sleep(1000);
				currentPosition = mediaPlayer.getCurrentPosition();
			} catch (InterruptedException e) {
				return;
			} catch (Exception e) {
				return;
			}
			songProgressBar.setProgress(currentPosition);
		}
	}
	/**
	 * Index of the track loaded into the player: playSongs sets it from pos, and nextSongs,
	 * preSongs and completeSongs move it.
	 */
	int counter;
	/**
	 * The guard runs on the UI thread, and the step and load run in the background. With 5 songs,
	 * counters 0 to 3 advance; at 4 only "No Next" is shown.
	 */
	void nextSongs() {
		if (counter < songsUrl.size() - 1) {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					qprogress.setMessage("Loading. Please wait...");
					qprogress.setIndeterminate(false);
					qprogress.setCancelable(false);
					// If a dialog from another load is still up, it is closed and shown again with
					// this message.
					if (qprogress.isShowing()) {
						qprogress.dismiss();
					}
					qprogress.show();
				}

				@Override
				protected String doInBackground(String... parms) {

					// counter moves before the data source is chosen, so the lookups below use the
					// new track. The guard on counter above keeps it at or below the last index.
					counter++;
					try {
						// reset puts the player back into the idle state, which setDataSource
						// needs after a previous source.
						mediaPlayer.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String s = chkFileExists(songsUrl.get(counter));
						// A downloaded copy is played before the network is tried.
						if (!"".equals(s)) {

							mediaPlayer.setDataSource(chkFileExists(songsUrl
									.get(counter)));

						} else {
							boolean isConnected = isNetworkAvailable();
							if (isConnected) {
								mediaPlayer.setDataSource(songsUrl
										.get(counter));

							} else {
								// Offline and with no copy, no source is set, so the prepare below
								// throws IllegalStateException, which its catch takes.
								if (qprogress.isShowing()) {
									qprogress.dismiss();
									if (!isCancelled())
										System.out.println("hjffffffffffff");

								}
							}
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();

					} catch (IllegalStateException e) {
						e.printStackTrace();

					} catch (IOException e) {
						// publishProgress hands the message to onProgressUpdate on the UI thread,
						// which shows it as a toast.
						publishProgress("Error in Connection!");
						e.printStackTrace();

					}

					try {
						// prepare is synchronous and blocks until the source is ready, including
						// buffering a stream; this is why it runs in doInBackground.
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// onPrepared may already have cancelled the dialog; cancelling it again is
					// harmless.
					qprogress.cancel();
				}

				@Override
				protected void onProgressUpdate(String... progress) {
					showCustomAlert(progress[0]);
				}
			}.execute();
		} else {
			showCustomAlert("No Next");
		}
	}

	/**
	 * Mirror of nextSongs going backwards: counter 0 shows "No Pre", and any higher value steps
	 * down one and loads that track.
	 */
	void preSongs() {
		if (counter > 0) {
			new AsyncTask<String, String, String>() {
				@Override
				protected void onPreExecute() {
					qprogress.setMessage("Loading. Please wait...");
					qprogress.setIndeterminate(false);
					qprogress.setCancelable(false);
					if (qprogress.isShowing()) {
						qprogress.dismiss();
					}
					qprogress.show();
				}

				@Override
				protected String doInBackground(String... parms) {

					counter--;
					try {
						mediaPlayer.reset();
					} catch (Exception e) {
					}

					try {
						String s = chkFileExists(songsUrl.get(counter));
						if (!"".equals(s)) {

							mediaPlayer.setDataSource(chkFileExists(songsUrl
									.get(counter)));

						} else {

							boolean isConnected = isNetworkAvailable();
							if (isConnected) {

								mediaPlayer.setDataSource(songsUrl
										.get(counter));

							}
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}
					try {
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");

						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					qprogress.cancel();
				}

				@Override
				protected void onProgressUpdate(String... progress) {
					showCustomAlert(progress[0]);
				}
			}.execute();
		} else {
			showCustomAlert("No Pre");
		}
	}

	/**
	 * Called from onCompletion with no status gate. It advances to the next track, or wraps to
	 * index 0 after the last; with 5 songs, finishing index 4 reloads index 0.
	 */
	void completeSongs() {
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				qprogress.setMessage("Loading. Please wait...");
				qprogress.setIndeterminate(false);
				qprogress.setCancelable(false);
				qprogress.show();
			}

			@Override
			protected String doInBackground(String... parms) {

				// Evaluated in the background, so the last-track check sees the counter as it is
				// when the task runs.
				if (counter < songsUrl.size() - 1) {
					counter++;
					try {
						songProgressBar.setProgress(0);
						mediaPlayer.reset();
					} catch (Exception e) {

					}
					try {

						String s = chkFileExists(songsUrl.get(counter));
						if (!"".equals(s)) {

							mediaPlayer.setDataSource(chkFileExists(songsUrl
									.get(counter)));

						} else {
							boolean isConnected = isNetworkAvailable();
							if (isConnected) {
								mediaPlayer.setDataSource(songsUrl
										.get(counter));

							}
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}
					try {
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}
				} else {
					// Wrap-around: the first song is loaded from the start.
					counter = 0;
					try {
						mediaPlayer.reset();
					} catch (Exception e) {
					}

					try {

						String s = chkFileExists(songsUrl.get(0));
						if (!"".equals(s)) {

							mediaPlayer.setDataSource(chkFileExists(songsUrl
									.get(0)));

						} else {
							boolean isConnected = isNetworkAvailable();
							if (isConnected) {
								mediaPlayer.setDataSource(songsUrl.get(0));

							}
						}

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}

					try {
						mediaPlayer.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						publishProgress("Error in Connection!");
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				qprogress.cancel();
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				showCustomAlert(progress[0]);
			}
		}.execute();
	}

	/**
	 * counter is set on the UI thread before the task starts, so ticks and the download button see
	 * the new track at once.
	 */
	void playSongs() {
		counter = pos;
		new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				qprogress.setMessage("Loading. Please wait...");
				qprogress.setIndeterminate(false);
				qprogress.setCancelable(false);
				qprogress.show();
			}

			@Override
			protected String doInBackground(String... parms) {

				try {
					mediaPlayer.reset();
				} catch (Exception e) {
				}

				try {

					String s = chkFileExists(songsUrl.get(pos));
					if (!"".equals(s)) {

						mediaPlayer.setDataSource(chkFileExists(songsUrl
								.get(pos)));

					} else {
						boolean isConnected = isNetworkAvailable();
						if (isConnected) {
							mediaPlayer.setDataSource(songsUrl.get(pos));

						}
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					publishProgress("Error in Connection!");
					e.printStackTrace();
				}

				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					publishProgress("Error in Connection!");
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				qprogress.cancel();
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				showCustomAlert(progress[0]);
			}
		}.execute();
	}

	/**
	 * Runs on its own thread until onDestroy interrupts it, waking once a second and doing all view
	 * work through runOnUiThread.
	 * Each tick re-enables the track buttons, syncs the play icon and seek bar range, and updates
	 * the download icon for the current song.
	 */
	private class CountDownRunner implements Runnable {
		public void run() {
			// Thread.interrupted clears the flag as it reads it; the catch below sets it again, so
			// the next check sees it and the loop ends.
			while (!Thread.interrupted()) {
				try {
					Thread.sleep(1000);
					runOnUiThread(new Runnable() {
						@SuppressLint("DefaultLocale")
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							// Ticks already queued before onDestroy still run, and this check
							// makes them return without touching the released player or views.
							if (exit) {
								return;
							}
							status = true;

							if (mediaPlayer.isPlaying()) {
								play.setImageResource(R.drawable.btn_pause);
								duration = mediaPlayer.getDuration();
								songProgressBar.setMax(duration);
								songProgressBar.postDelayed(onEverySecond,
										1000);
							}
							// Checks storage once a second for the current track to choose the
							// download icon.
							String s = chkFileExists(songsUrl
									.get(counter));
							if ("".equals(s)) {

								// blink alternates 1, 2, 1, 2 (2 resets to 0 and then increments), so
								// the more icon flips every second. The download icon blinks only
								// while the current song has no local copy.
								if (blink % 2 == 0) {
									more.setImageResource(R.drawable.more1);
									download.setImageResource(R.drawable.downloads_active);
								} else {
									more.setImageResource(R.drawable.more2);
									download.setImageResource(R.drawable.downloads_active2);
								}

								if (blink > 1) {
									blink = 0;
								}
								blink++;
							} else {
								if (blink % 2 == 0) {
									more.setImageResource(R.drawable.more1);
								} else {
									more.setImageResource(R.drawable.more2);
								}

								if (blink > 1) {
									blink = 0;
								}
								blink++;

								download.setImageResource(R.drawable.downloads);
							}
						}
					});
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so it is set again here for
					// the loop condition.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Returns the local path of a downloaded copy of the song, or "" when there is none. The file
	 * name is the last URL segment with underscores turned into spaces, so ".../om_namah.mp3" is
	 * looked up as "<external storage>/Bhakti Collection/om namah.mp3". This must match the name
	 * the download button writes, or finished downloads are never found and the song keeps
	 * streaming.
	 */
	public static String chkFileExists(String url) {
		// Starts empty and becomes the full path only if the file is present.
		String result = "";

		File newFile = new File(Environment.getExternalStorageDirectory()
				+ "/Bhakti Collection", url
				.substring(url.lastIndexOf('/') + 1).replaceAll("_", " "));

		if (newFile.exists()) {
			result = newFile.getPath();
		}
		return result;
	}

	/**
	 * Ends what onCreate and onPrepared started, so that a recreated screen leaves no ticking
	 * thread, player or call listener behind; exit makes ticks that the thread has already queued
	 * do nothing. onCreate returns before starting them when there are no songs.
	 */
	@Override
	protected void onDestroy() {
		exit = true;
		if (mediaPlayer != null) {
			myThread.interrupt();
			songProgressBar.removeCallbacks(onEverySecond);
			// The onEverySecond callbacks are removed before release, so no pending tick calls
			// into a released player.
			mediaPlayer.release();
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(mPhoneListener,
					PhoneStateListener.LISTEN_NONE);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// System.exit ends the whole process, which also drops all static state such as songsUrl,
		// pos and assets.
		System.exit(0);
		current = 0;
		pausedByCall = true;
		paused = false;
		duration = 0;
		id = 1;
		pos = 0;
		super.onBackPressed();
	}

	/**
	 * True only when there is an active network and it is connected; loaders stream only in that
	 * case.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * The inflated layout set with setView replaces the toast's own view. The text shown is msg from
	 * that layout, not the strings passed to makeText or setText.
	 */
	public void showCustomAlert(String msg) {

		View layout = getLayoutInflater().inflate(R.layout.toast, null);
		TextView editText = (TextView) layout.findViewById(R.id.txttost);
		editText.setText(msg);
		Toast toast = Toast.makeText(this.getApplicationContext(), "message",
				10);
		toast.setText("new message");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Used only to resume after recreation. The player is new, so no reset is needed before
	 * setDataSource, and counter was already set from pos in onCreate.
	 */
	void play(final int num) {
		new AsyncTask<String, String, String>() {
			@Override
			protected void onPreExecute() {
				qprogress.setMessage("Loading. Please wait...");
				qprogress.setIndeterminate(false);
				qprogress.setCancelable(false);
				if (qprogress.isShowing()) {
					qprogress.dismiss();
				}
				qprogress.show();
			}

			@Override
			protected String doInBackground(String... parms) {

				try {
					String s = chkFileExists(songsUrl.get(num));
					if (!"".equals(s)) {

						mediaPlayer.setDataSource(chkFileExists(songsUrl
								.get(num)));

					} else {
						boolean isConnected = isNetworkAvailable();
						if (isConnected) {
							mediaPlayer.setDataSource(songsUrl.get(num));

						}
					}

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					publishProgress("Error in Connection!");
					e.printStackTrace();
				}
				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					publishProgress("Error in Connection!");
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// current comes from saved state, so a saved 83000 restarts the track at 01:23.
				mediaPlayer.seekTo(current);
				qprogress.cancel();
			}

			@Override
			protected void onProgressUpdate(String... progress) {
				showCustomAlert(progress[0]);
			}
		}.execute();
	}

	/**
	 * Launches the first market search handler that belongs to the store package, or opens the web
	 * search page when none is installed.
	 */
	public static void openAppStore(Context context, String devName) {
		boolean marketFound = false;

		// find all applications that can handle the market search
		final Intent otherAppstore = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + devName));
		final List<ResolveInfo> otherApps = context.getPackageManager()
				.queryIntentActivities(otherAppstore, 0);
		for (ResolveInfo otherApp : otherApps) {

			// look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {

				final ActivityInfo otherAppActivity = otherApp.activityInfo;
				final ComponentName otherAppName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name);
				// NEW_TASK is needed because the context passed in may be an application context
				// rather than an activity.
				otherAppstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				otherAppstore.setComponent(otherAppName);
				context.startActivity(otherAppstore);

				marketFound = true;
				break;

			}
		}

		// if Google Play is not found, open the store in the browser
		if (!marketFound) {
			final Intent webIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/search?q=pub:"
							+ devName));
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		}
	}

	/**
	 * Reads the first descendant with the given tag; when there is none, item(0) is null and the
	 * result is "".
	 */
	public String getValue(Element item, String str) {
		NodeList n = item.getElementsByTagName(str);
		return this.getElementValue(n.item(0));
	}

	/**
	 * Returns the first direct text child's value. An element whose only content is CDATA or
	 * nested elements yields "", since those nodes are not TEXT_NODE.
	 */
	public final String getElementValue(Node elem) {
		Node child;
		if (elem != null) {
			if (elem.hasChildNodes()) {
				for (child = elem.getFirstChild(); child != null; child = child
						.getNextSibling()) {
					if (child.getNodeType() == Node.TEXT_NODE) {
						return child.getNodeValue();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Capitalises each run of ASCII letters and lowercases the rest of it. "om namah shivaya"
	 * becomes "Om Namah Shivaya" and "ABC" becomes "Abc", while digits and other characters are
	 * left as they are.
	 */
	public static String capFirstLeter(String str) {
		StringBuffer s = new StringBuffer();
		// CASE_INSENSITIVE lets [a-z] match uppercase letters too, so runs that are already
		// capitalised get lowercased tails.
		Pattern p = Pattern.compile("([a-z])([a-z]*)",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(str);
		while (m.find()) {
			// The replacement holds only letters, so appendReplacement meets no $ or backslash to
			// interpret.
			m.appendReplacement(s, m.group(1).toUpperCase()
					+ m.group(2).toLowerCase());
		}
		return m.appendTail(s).toString();

	}
}
