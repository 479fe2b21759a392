/*
 * Checks MainClass under Robolectric: the eight grid cells, the intent a tap builds with the flags
 * it sets, and the back button. The first back press shows a rating dialog; later presses need a
 * second press within two seconds. main() builds a fresh MainClass directly, without Splash, so
 * whether a playlist file exists at Splash.path after resetApp decides MusicPlayer.assets.
 */
package com.melsalor.bhakticollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainClassTest extends AppHarness {

	MainClass main() {
		return Robolectric.buildActivity(MainClass.class).setup().get();
	}

	@Test
	public void gridShowsTheEightCategoriesWithNamesAndImages() {
		GridView grid = (GridView) main().findViewById(R.id.gridView1);
		ListAdapter adapter = grid.getAdapter();
		String[] names = { "Aarti Sangrah", "Ganesh Vandana", "Shiv Aradhana", "Lord Ram",
				"Lord Hanumman", "Lord Radhe Kriahna", "Kabir AmritVani", "Mix Bhakti" };
		int[] images = { R.drawable.arati, R.drawable.ganesh, R.drawable.lordshiva,
				R.drawable.shreeram, R.drawable.lordhanumman, R.drawable.lordradhey,
				R.drawable.kabir, R.drawable.remix };
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < 8; i++) {
			View cell = adapter.getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.gridText)).getText().toString());
			// getCreatedFromResId compares the drawable's source resource id, because the Drawable
			// objects themselves cannot be compared.
			assertEquals(images[i], shadowOf(((ImageView) cell.findViewById(R.id.gridImage))
					.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tappingACategoryOpensThePlayerWithItsNameAndTag() throws Exception {
		MainClass main = main();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		// No cell view is passed; only the position, 3, is used by the checks below.
		grid.performItemClick(null, 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals("Lord Ram", intent.getStringExtra("itemCategory"));
		// The tag is the category name without spaces, so "Lord Ram" becomes "LordRam".
		assertEquals("LordRam", intent.getStringExtra("category"));
		assertEquals(3, MainClass.pos);
		// resetApp deleted the saved playlist, so this tap must switch the player to the bundled
		// asset.
		assertTrue(MusicPlayer.assets);

		// With a downloaded playlist the player reads it, not the bundled one.
		MusicPlayer.assets = false;
		// createNewFile returning true also confirms that no file existed before, so the second
		// tap sees a file that is newly present.
		assertTrue(new File(Splash.path).createNewFile());
		grid.performItemClick(null, 0, 0);
		assertEquals("AartiSangrah", shadowOf(main).getNextStartedActivity().getStringExtra("category"));
		assertFalse(MusicPlayer.assets);
	}

	@Test
	public void firstBackAsksForARatingAndYesOpensTheStorePage() {
		MainClass main = main();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Bhakti Collection", shadowOf(dialog).getTitle().toString());
		// "Yes" sits on the negative button and "Remind me later" on the positive one, which is
		// why the tests click them the way they do.
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click's work runs when the main looper idles and ends in System.exit(0), which
		// expectExit turns into a caught exception.
		expectExit(() -> shadowOf(Looper.getMainLooper()).idle());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.melsalor.bhakticollection",
				store.getDataString());
		// settings is the static preferences object MainClass holds; Yes stores false under
		// my_first_time.
		assertFalse(MainClass.settings.getBoolean("my_first_time", true));
	}

	@Test
	public void remindMeLaterExits() {
		main().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		expectExit(() -> shadowOf(Looper.getMainLooper()).idle());
		// Reading with a default of true passes only if the later button never stored false.
		assertTrue(MainClass.settings.getBoolean("my_first_time", true));
	}

	@Test
	public void laterBackNeedsASecondPressWithinTwoSeconds() {
		MainClass main = main();
		// commit writes synchronously, so the next back press already takes the toast path instead
		// of the dialog.
		MainClass.settings.edit().putBoolean("my_first_time", false).commit();

		main.onBackPressed();
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		// After 2100 ms the two-second window has passed, so the next press counts as a first
		// press again and does not exit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// This third press comes within the window of the second, so the activity finishes and
		// starts the home-screen intent.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
