/*
 * Checks how Splash obtains the playlist and what the player then lists. Offline, Splash opens
 * MainClass at once. Online, it waits for a background download that replaces the file at
 * Splash.path. A missing or broken download leaves no file, so the player reads the bundled asset.
 * serve writes an optional playlist under android/links/Bhakti.xml in a temporary folder and
 * routes HTTP through a PlaylistServer used as proxy; save and saved write and read the file at
 * Splash.path in UTF-8.
 */
package com.melsalor.bhakticollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import playlist.PlaylistServer;

public class SplashTest extends AppHarness {

	/**
	 * A one-category playlist with a single song. The player shows its name from the URL's file
	 * name, so served_aarti.mp3 appears as "Served Aarti".
	 */
	static final String SERVED = "<playlist><AartiSangrah><song><song_url>"
			+ "http://songs.example/served/served_aarti.mp3</song_url></song></AartiSangrah></playlist>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	PlaylistServer server;

	@After
	public void stopServer() {
		// server stays null in tests that never call serve, and this runs after each test, so a
		// failing test does not leave the server running.
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in playlist server over a folder, holding the playlist when one is given. */
	void serve(String playlist) throws Exception {
		File root = folder.newFolder();
		if (playlist != null) {
			File file = new File(root, "android/links/Bhakti.xml");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), playlist.getBytes(StandardCharsets.UTF_8));
		}
		server = new PlaylistServer(root);
		server.useAsProxy();
	}

	static void save(String playlist) throws Exception {
		Files.write(new File(Splash.path).toPath(), playlist.getBytes(StandardCharsets.UTF_8));
	}

	static String saved() throws Exception {
		return new String(Files.readAllBytes(new File(Splash.path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void offlineWithoutAPlaylistOpensTheGridAtOnceOnTheBundledCatalogue() {
		goOffline();
		// Offline, setup alone starts MainClass: no runBackground is needed, assets is set and
		// Splash finishes.
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(MainClass.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MusicPlayer.assets);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void onlineDownloadsTheServedPlaylistAndThePlayerListsFromIt() throws Exception {
		serve(SERVED);
		// A stale saved copy shows that the download overwrites the file rather than keeping it.
		save("stale");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Online, nothing is started until the background download runs inside followToMain.
		assertNull(shadowOf(splash).getNextStartedActivity());

		MusicPlayer player = openCategory(followToMain(splash), 0);
		assertEquals(SERVED, saved());
		assertFalse(MusicPlayer.assets);
		assertEquals(1, player.list.getAdapter().getCount());
		assertEquals("Served Aarti", player.songName.getText().toString());
	}

	@Test
	public void offlineKeepsTheSavedPlaylistAndThePlayerListsFromIt() throws Exception {
		goOffline();
		save(SERVED);
		MusicPlayer player = openCategory(startApp(), 0);
		assertEquals(SERVED, saved());
		assertEquals("Served Aarti", player.songName.getText().toString());
	}

	@Test
	public void withoutAServedPlaylistThePlayerFallsBackToTheBundledOne() throws Exception {
		serve(null);
		// Runs twice: first with the server up but holding no playlist, then with the server
		// stopped. assets is reset to false so that the second pass must set it again.
		for (int attempt = 0; attempt < 2; attempt++) {
			MusicPlayer player = openCategory(startApp(), 0);
			assertFalse(new File(Splash.path).exists());
			assertTrue(MusicPlayer.assets);
			assertEquals("Om Jai Jagdish", player.songName.getText().toString());
			// Then the server is down.
			server.stop();
			MusicPlayer.assets = false;
		}
	}

	@Test
	public void aDownloadCutShortFallsBackToTheBundledCatalogue() throws Exception {
		// A loopback server on a free port sends the first 30 bytes of the playlist with no
		// declared length and then throws, cutting the response. It serves as the HTTP proxy, and
		// AppHarness clears the proxy properties after the test.
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cut.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(SERVED.substring(0, 30).getBytes(StandardCharsets.UTF_8));
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		cut.start();
		System.setProperty("http.proxyHost", cut.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(cut.getAddress().getPort()));
		try {
			MusicPlayer player = openCategory(startApp(), 0);
			// The cut-short download must leave no file behind, so the player falls back to the
			// bundled first song.
			assertFalse(new File(Splash.path).exists());
			assertEquals("Om Jai Jagdish", player.songName.getText().toString());
		} finally {
			cut.stop(0);
		}
	}

	@Test
	public void anUnreadableSavedPlaylistSendsThePlayerBackToTheGrid() throws Exception {
		goOffline();
		// Truncated XML saved while offline: the player cannot read it, finishes and shows the "No
		// Songs" toast.
		save("<playlist><AartiSangrah>");
		MusicPlayer player = openCategory(startApp(), 0);
		assertTrue(player.isFinishing());
		assertEquals("No Songs", MusicPlayerTest.customToast());
	}
}
