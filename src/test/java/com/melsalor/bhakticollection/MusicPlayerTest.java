/*
 * Drives MusicPlayer under Robolectric by opening a category from the main grid, clicking its
 * controls and list rows, and checking the shadowed MediaPlayer's source, play state and position
 * along with the screen's texts and images. A source has to be registered through reachable before
 * it is played; open does this for every url the opened player lists. The tests call runBackground
 * after each click that starts a song and before asserting on it. Updates the player makes on its
 * once-a-second tick are observed by idling the main looper or by polling with waitForTick.
 */
package com.melsalor.bhakticollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class MusicPlayerTest extends AppHarness {

	/**
	 * These are the three songs of category 0 in list order, as the next, previous and row-tap
	 * tests show, and they are compared with the player's data source.
	 */
	static final String OM_JAI = "http://songs.example/bhakti/Om_Jai_Jagdish.mp3";
	static final String KUNJ = "http://songs.example/bhakti/Aarti_Kunj_Bihari_Ki.mp3";
	static final String AMBE = "http://songs.example/bhakti/Jai_Ambe_Gauri.mp3";

	/** Opens a category from the grid; each of its songs is reachable and lasts four minutes. */
	MusicPlayer open(int category) {
		MusicPlayer player = openCategory(Robolectric.buildActivity(MainClass.class).setup().get(),
				category);
		// songsUrl is read only after the category is open, so it holds that category's urls, and
		// each is given a 240000 ms duration.
		for (String url : MusicPlayer.songsUrl) {
			reachable(url, 240000);
		}
		return player;
	}

	/**
	 * MediaInfo takes a duration and a preparation delay, so a delay of 0 means preparing the
	 * source completes at once.
	 */
	static void reachable(String source, int duration) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	static void assertPlaying(String source, MusicPlayer player) {
		assertTrue("playing", player.mediaPlayer.isPlaying());
		// Compares the source exactly, so a local file path and its remote url count as different
		// songs.
		assertEquals(DataSource.toDataSource(source), shadowOf(player.mediaPlayer).getDataSource());
	}

	static int imageOf(ImageView view) {
		// Identifies an image by the resource id its drawable was created from, so it can be
		// compared with R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static String customToast() {
		// Reads the txttost view inside the custom toast layout, while plain text toasts are read
		// with getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txttost))
				.getText().toString();
	}

	/** Waits for the player's once-a-second tick to bring the screen to the condition. */
	static void waitForTick(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 40 times with a real 100 ms sleep each, about four seconds in all, and
		// idles the main looper after each sleep so posted work runs. The final assert fails if
		// the condition never became true.
		for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("tick", condition.getAsBoolean());
	}

	static void drag(ProgressBar bar, int progress) {
		// Calls ProgressBar's private setProgressInternal with fromUser true and animate false, so
		// the change reaches the bar's listeners as a user drag would.
		ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
				ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
				ClassParameter.from(boolean.class, false));
	}

	void play(MusicPlayer player) {
		player.play.performClick();
		runBackground();
	}

	@Test
	public void openListsTheTappedCategorysSongs() {
		goOffline();
		MusicPlayer player = openCategory(startApp(), 2);
		ListAdapter adapter = player.list.getAdapter();
		// Category 2 has three songs. Row 1 is checked for its name, label and image, and before
		// anything plays the title shows the first song's name.
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(1, null, player.list);
		assertEquals("Shiv Tandav Stotram", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertEquals("Shiv Aradhana", ((TextView) row.findViewById(R.id.label)).getText().toString());
		assertEquals(R.drawable.lordshiva, imageOf((ImageView) row.findViewById(R.id.image)));
		assertEquals("Om Namah Shivaya", player.songName.getText().toString());
	}

	@Test
	public void playPausesAndResumesInPlace() throws Exception {
		MusicPlayer player = open(0);
		play(player);
		assertPlaying(OM_JAI, player);
		waitForTick(() -> imageOf(player.play) == R.drawable.btn_pause);

		// Five seconds of looper time pass before the pause, so the position checked after
		// resuming shows it carries on rather than restarting at zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		int position = player.mediaPlayer.getCurrentPosition();
		player.play.performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.btn_play, imageOf(player.play));

		player.play.performClick();
		assertPlaying(OM_JAI, player);
		assertEquals(position, player.mediaPlayer.getCurrentPosition());
		assertEquals(R.drawable.btn_pause, imageOf(player.play));
	}

	@Test
	public void offlineWithoutALocalCopyNothingPlays() {
		MusicPlayer player = open(0);
		// The songs are registered but the device goes offline first, and with no local copy play
		// leaves the player stopped.
		goOffline();
		play(player);
		assertFalse(player.mediaPlayer.isPlaying());
	}

	@Test
	public void tappingARowPlaysThatSong() {
		MusicPlayer player = open(0);
		// Clicking a row built by getView runs the adapter's listener, which calls onItemClick(2).
		player.list.getAdapter().getView(2, null, player.list).performClick();
		runBackground();
		assertPlaying(AMBE, player);
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() throws Exception {
		MusicPlayer player = open(0);
		// On the first song, previous only shows "No Pre", and the test waits for status to read
		// true before going on.
		player.pre.performClick();
		assertEquals("No Pre", customToast());
		waitForTick(() -> player.status);

		player.next.performClick();
		runBackground();
		assertPlaying(KUNJ, player);
		player.next.performClick();
		runBackground();
		assertPlaying(AMBE, player);
		// On the last song, next shows "No Next" and does not wrap, unlike a song ending on its
		// own.
		player.next.performClick();
		assertEquals("No Next", customToast());
		waitForTick(() -> player.status);

		player.pre.performClick();
		runBackground();
		assertPlaying(KUNJ, player);
	}

	@Test
	public void anEndedSongGoesOnToTheNextAndWrapsAround() {
		MusicPlayer player = open(0);
		player.list.getAdapter().getView(2, null, player.list).performClick();
		runBackground();

		// invokeCompletionListener acts as the song ending, so row 2 moves on to row 0 and then to
		// row 1.
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		runBackground();
		assertPlaying(OM_JAI, player);
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		runBackground();
		assertPlaying(KUNJ, player);
	}

	@Test
	public void seekingMovesThePlayerAndTheTimers() throws Exception {
		MusicPlayer player = open(0);
		// Re-registering with 245000 ms, which is 4 min 5 s, makes the bar's max and the total
		// time differ from the default and gives "04:05".
		reachable(OM_JAI, 245000);
		play(player);
		waitForTick(() -> MusicPlayer.songProgressBar.getMax() == 245000);
		withoutHanging(() -> drag(MusicPlayer.songProgressBar, 50));
		// A drag to 50 ms is under one second, so the elapsed time still shows 00:00.
		assertEquals("00:00", player.elapsedTime.getText().toString());
		drag(MusicPlayer.songProgressBar, 30000);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the drag has moved the player to exactly 30000 ms.
		assertEquals(30000, player.mediaPlayer.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next one-second update shows the new place, give or take the second it falls in.
		assertTrue(player.elapsedTime.getText().toString().matches("00:3[01]"));
		assertEquals("04:05", player.totalTime.getText().toString());

		// 3723000 ms is 1 h 2 min 3 s, which gives the hours format "01:02:03", and a drag to
		// 125000 ms shows as 02:05 or 02:06.
		reachable(KUNJ, 3723000);
		player.list.getAdapter().getView(1, null, player.list).performClick();
		runBackground();
		waitForTick(() -> MusicPlayer.songProgressBar.getMax() == 3723000);
		drag(MusicPlayer.songProgressBar, 125000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(player.elapsedTime.getText().toString().matches("02:0[56]"));
		assertEquals("01:02:03", player.totalTime.getText().toString());
		assertEquals("Aarti Kunj Bihari Ki", player.songName.getText().toString());
	}

	@Test
	public void downloadSavesTheSongThenPlaysTheLocalCopy() throws Exception {
		MusicPlayer player = open(0);
		// Clearing the log first means the one Ads entry counted below comes from this download
		// click.
		ShadowLog.clear();
		player.download.performClick();
		DownloadManager manager = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		// The download path is the external storage directory, a "Bhakti Collection" folder and
		// the song name with ".mp3".
		File local = new File(Environment.getExternalStorageDirectory() + "/Bhakti Collection",
				"Om Jai Jagdish.mp3");
		DownloadManager.Request request = shadowOf(manager).getRequest(0);
		assertEquals(Uri.parse(OM_JAI), shadowOf(request).getUri());
		assertEquals(Uri.fromFile(local), shadowOf(request).getDestination());
		assertEquals("Downloading started..", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

		// Once the file exists, a second click only shows "Already Exists!!" and the request count
		// stays 1. Play then uses the local path instead of the url.
		assertTrue(local.createNewFile());
		reachable(local.getPath(), 240000);
		player.download.performClick();
		assertEquals("Already Exists!!", customToast());
		assertEquals(1, shadowOf(manager).getRequestCount());
		play(player);
		assertPlaying(local.getPath(), player);
		waitForTick(() -> imageOf(player.download) == R.drawable.downloads);

		// Right after a skip, the download is the song skipped to.
		player.next.performClick();
		runBackground();
		player.download.performClick();
		assertEquals(Uri.parse(KUNJ), shadowOf(shadowOf(manager).getRequest(1)).getUri());
	}

	@Test
	public void moreOpensThePublisherInTheStore() {
		MusicPlayer player = open(0);
		player.more.performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://play.google.com/store/search?q=pub:Sample+Studio", web.getDataString());

		// With nothing resolving the market intent, more opens the web search url. Once a store
		// activity is registered for that intent, the same click starts an intent aimed at the
		// store package with the market data.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.name = "Store";
		store.activityInfo.applicationInfo = new ApplicationInfo();
		store.activityInfo.applicationInfo.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(market, store);
		player.more.performClick();
		Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.vending", app.getComponent().getPackageName());
		assertEquals(market.getData(), app.getData());
	}

	@Test
	public void aPhoneCallPausesUntilItEnds() {
		MusicPlayer player = open(0);
		play(player);
		// Ringing pauses playback, idle resumes the same song, and off-hook pauses it again.
		shadowOf(player.tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.mediaPlayer.isPlaying());
		shadowOf(player.tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertPlaying(OM_JAI, player);
		shadowOf(player.tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(player.mediaPlayer.isPlaying());
	}

	@Test
	public void recreationResumesTheSongWhereItWas() throws Exception {
		MusicPlayer player = open(5);
		player.list.getAdapter().getView(1, null, player.list).performClick();
		runBackground();
		String song = MusicPlayer.songsUrl.get(1);
		assertPlaying(song, player);
		waitForTick(() -> MusicPlayer.songProgressBar.getMax() == 240000);
		drag(MusicPlayer.songProgressBar, 60000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Thread.sleep(1100); // a tick is queued when the screen is recreated
		// The screen is recreated, and the new instance resumes the same song at about the same
		// place.
		MusicPlayer again = playerController.recreate().get();
		runBackground();
		assertPlaying(song, again);
		// The old screen's player, tick and call listener are gone: a call reaches no released player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
		waitForTick(() -> tickers().size() == 1);
		shadowOf(player.tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		int position = again.mediaPlayer.getCurrentPosition();
		// 60000 ms is where the drag left the song, and up to 2000 ms more allows for playback
		// around the recreation.
		assertTrue(position + " ms", position >= 60000 && position <= 62000);
		View row = again.list.getAdapter().getView(0, null, again.list);
		// Rows of category 5 carry their own label and image.
		assertEquals("Lord Radhe Kriahna", ((TextView) row.findViewById(R.id.label)).getText().toString());
		assertEquals(R.drawable.lordradhey, imageOf((ImageView) row.findViewById(R.id.image)));
	}

	@Test
	public void backExitsTheApp() {
		MusicPlayer player = open(0);
		expectExit(() -> player.onBackPressed());
	}

	@Test
	public void adRequestsGoToTheStandInAndNeverFill() {
		ShadowLog.clear();
		MusicPlayer player = open(0);
		// Opening the player logs three ad entries, and the third is an interstitial request with
		// no fill. Play still works afterwards.
		assertEquals(3, ShadowLog.getLogsForTag("Ads").size());
		assertTrue(ShadowLog.getLogsForTag("Ads").get(2).msg
				.matches("interstitial request ca-app-pub-0000000000000000/00000000\\d\\d: no fill"));
		play(player);
		assertPlaying(OM_JAI, player);
	}
}
