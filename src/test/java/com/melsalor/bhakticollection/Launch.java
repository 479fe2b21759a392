/*
 * Runs the app end to end as a plain program. main runs the start test through JUnit, prints the
 * trace of each failure and exits with 0 or 1. The test copies the bundled playlist asset to the
 * path that the playlist server serves and routes HTTP through that server as a proxy. It then
 * launches Splash through startApp and prints the grid's category names and the song names of the
 * first category, as the list renders them.
 */
package com.melsalor.bhakticollection;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import playlist.PlaylistServer;

/**
 * The start (mvn -q test-compile exec:exec): launches Splash under Robolectric, the app's host
 * here, while the stand-in playlist server serves the catalogue, and follows the app to the
 * category grid and the first category's songs.
 */
public class Launch extends AppHarness {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status lets the calling build step tell a failed run from a passing one.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		File root = new File("target/playlist");
		File served = new File(root, "android/links/Bhakti.xml");
		served.getParentFile().mkdirs();
		// REPLACE_EXISTING lets a rerun overwrite the copy left in target by an earlier run.
		Files.copy(Paths.get("src/main/assets/bhakti.1"), served.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PlaylistServer server = new PlaylistServer(root);
		server.useAsProxy();

		MainClass main = startApp();
		System.out.println("== Splash downloaded " + Splash.path + " and opened MainClass:");
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println("==   " + grid.getAdapter().getItem(i));
		}
		MusicPlayer player = openCategory(main, 0);
		System.out.println("== MusicPlayer, " + player.itemCategory + ", now showing "
				+ player.songName.getText() + ":");
		ListAdapter songs = player.list.getAdapter();
		for (int i = 0; i < songs.getCount(); i++) {
			// Each row is rendered through the adapter, so the printed names are the ones the user
			// would see.
			View row = songs.getView(i, null, player.list);
			System.out.println("==   " + ((TextView) row.findViewById(R.id.text)).getText());
		}
		server.stop();
	}
}
