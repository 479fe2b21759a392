package com.melsalor.bhakticollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's activities as the app joins them: Splash to MainClass, a grid tap to MusicPlayer.
 * AsyncTasks wait until {@link #runBackground()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	final PausedExecutorService background = new PausedExecutorService();
	ActivityController<MusicPlayer> playerController;

	@Before
	public void resetApp() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		MusicPlayer.assets = false;
		MusicPlayer.pos = 0;
		MainClass.pos = 0;
		File saved = new File(Splash.path);
		saved.delete();
		saved.getParentFile().mkdirs();
	}

	/** Each MusicPlayer leaves a ticking thread that would post into later tests: end them. */
	@SuppressWarnings({"deprecation", "removal"})
	@After
	public void stopPlayerTickers() {
		for (Thread thread : tickers()) {
			thread.stop();
		}
		background.shutdownNow();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The threads running a player's once-a-second tick. */
	static List<Thread> tickers() {
		List<Thread> found = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith("MusicPlayer$CountDownRunner")) {
					found.add(thread);
					break;
				}
			}
		}
		return found;
	}

	/** Runs a step on the main thread, and fails it with ThreadDeath if it hangs for ten seconds. */
	@SuppressWarnings({"deprecation", "removal"})
	static void withoutHanging(Runnable step) throws InterruptedException {
		final Thread main = Thread.currentThread();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(10000);
				main.stop();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		try {
			step.run();
		} finally {
			watchdog.interrupt();
			watchdog.join();
		}
	}

	void runBackground() {
		while (background.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric reports a connected network until this. */
	void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Launches Splash and follows it to the MainClass it starts. */
	MainClass startApp() {
		return followToMain(Robolectric.buildActivity(Splash.class).setup().get());
	}

	/** Lets a launched Splash finish its work and opens the MainClass it starts. */
	MainClass followToMain(Splash splash) {
		runBackground();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainClass.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainClass.class, next).setup().get();
	}

	/** Taps a category on the grid and opens the player it starts. */
	MusicPlayer openCategory(MainClass main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		playerController = Robolectric.buildActivity(MusicPlayer.class, next).setup();
		MusicPlayer player = playerController.get();
		if (player.mediaPlayer != null) {
			emulateDevice(player.mediaPlayer);
		}
		return player;
	}

	static void emulateDevice(MediaPlayer player) {
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
	}

	/** Runs an action that must end the app with System.exit(0), keeping the JVM alive. */
	@SuppressWarnings("removal")
	static void expectExit(Runnable action) {
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			if (status[0] < 0) {
				throw e;
			}
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals("exit status", 0, status[0]);
	}
}
