/*
 * Robolectric tests of the category screen, opened through Start.open. They cover the state files,
 * the alarm counter, the check of the counter file, click handling, rewarded unlocks and ads. They
 * rely on two asset packs of 20 puzzles each, 40 in all, and on the ad stub, whose rewarded video
 * ends rewarded at once. setUp clears the static click lock, which a test that clicks can leave
 * set.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import static com.cydelin.dolphins.jigsaw.puzzle.Start.cell;
import static com.cydelin.dolphins.jigsaw.puzzle.Start.locked;
import static com.cydelin.dolphins.jigsaw.puzzle.Start.open;
import static com.cydelin.dolphins.jigsaw.puzzle.Start.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesByCategoryTest {
	UIApplication app;

	@Before
	public void setUp() {
		app = (UIApplication) RuntimeEnvironment.getApplication();
		PuzzlesByCategory.lockedForPressedCategory = false;
	}

	/**
	 * Cells 0 to lastOpen must be unlocked and the rest locked; only the first 20 cells, the
	 * puzzles, are checked.
	 */
	void assertOpenUpTo(PuzzlesByCategory activity, int lastOpen) {
		for (int i = 0; i < 20; i++)
			assertEquals("cell " + i, i > lastOpen, locked(activity, i));
	}

	String savedStates(String category) throws Exception {
		return UIApplication.read(new File(app.path(category) + "/.data.txt"));
	}

	@Test
	public void firstOpeningShowsTheCategoryAndWritesBothStateFiles() throws Exception {
		PuzzlesByCategory activity = open(0);
		assertEquals(app.getString(R.string.catPack1Title), activity.txtCategoryTitle.getText().toString());
		assertTrue(activity.rlRoot.getBackground() instanceof BitmapDrawable);
		// Files are numbered from 01, so position 19 shows 20.png.
		assertEquals("assets://categories/pack1/20.png", activity.puzzleImageLocationsForUIL[19]);
		assertTrue(picture(activity, 19).getDrawable() != null);
		// The default counter of 5 opens positions 0–4.
		assertOpenUpTo(activity, 4);
		// pack2's file exists though only pack1 was opened, so a first opening writes both files.
		assertTrue(savedStates("pack1").contains("{\"id\":5,\"puzzle_state\":\"LOCKED\"}"));
		assertTrue(savedStates("pack2").contains("{\"id\":4,\"puzzle_state\":\"NONE\"}"));

		activity = open(1);
		assertEquals(app.getString(R.string.catPack2Title), activity.txtCategoryTitle.getText().toString());
		assertEquals("assets://categories/pack2/01.png", activity.puzzleImageLocationsForUIL[0]);
	}

	@Test
	public void eachAlarmOpensOneMorePuzzleUntilNoneIsLocked() throws Exception {
		open(0);
		// Opening the screen must have scheduled the alarm.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Runs the work that the firing posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// The counter goes from 5 to 6, and the file becomes "6+40".
		assertEquals(6, UIApplication.prefs.getInt("Brojac", 0));
		assertArrayEquals(new int[]{6, 40}, app.readFromFile());
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		// the state file still says LOCKED for index 5, but the counter has opened it
		assertOpenUpTo(open(0), 5);

		// 35 is 40 - 5, the bound at which onReceive stops the alarm.
		UIApplication.brojacNotifikacija = 35;
		new AlarmService().onReceive(app, new Intent());
		assertEquals(35, UIApplication.brojacNotifikacija);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void counterFileWinsOnlyWhenValid() throws Exception {
		// An unparsable counter file loses to the stored counter of 6, and opening rewrites the
		// file as "6+40".
		app.writeToFile("garbage");
		UIApplication.prefs.edit().putInt("Brojac", 6).commit();
		assertOpenUpTo(open(0), 5);
		assertArrayEquals(new int[]{6, 40}, app.readFromFile());

		// A valid file whose total matches 40 wins over preferences, so 7 opens positions 0–6.
		app.writeToFile("7+40");
		assertOpenUpTo(open(0), 6);

		// The total of 41 does not match the 40 counted from assets, so the file is rewritten from
		// the stored counter.
		app.writeToFile("9+41");
		open(0);
		assertArrayEquals(new int[]{6, 40}, app.readFromFile());

		// past half of the 40 puzzles category 1 wraps: counter 22 opens 0..(22+5-1)%20
		app.writeToFile("22+40");
		assertOpenUpTo(open(1), 6);
	}

	@Test
	public void openPuzzleIgnoresASecondClickUntilThePuzzleHasOpened() throws Exception {
		PuzzlesByCategory activity = open(0);
		// Cell 2 is open and shows 03.png; the click plays the open sound and starts the puzzle
		// screen.
		cell(activity, 2).performClick();
		assertTrue(shadowOf(app.soundPool).wasResourcePlayed(R.raw.open));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("categories/pack1/03.png", started.getStringExtra("puzzleGameLocationInAssetFolder"));
		// The click lock is still set, so a second click starts nothing.
		cell(activity, 2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Creating PuzzleConfigActivity clears the lock, so the next click goes through.
		Robolectric.buildActivity(PuzzleConfigActivity.class, started).setup();
		cell(activity, 1).performClick();
		assertEquals(PuzzleConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rewardedVideoUnlocksAPuzzleForGood() throws Exception {
		PuzzlesByCategory activity = open(0);
		// Cell 7 is locked, so the click plays the locked sound. The stub's ready video unlocks it
		// at once, and id 7 is saved as NONE.
		cell(activity, 7).performClick();
		assertTrue(shadowOf(app.soundPool).wasResourcePlayed(R.raw.locked));
		assertEquals(app.getString(R.string.unlocked), ShadowToast.getTextOfLatestToast());
		assertTrue(savedStates("pack1").contains("{\"id\":7,\"puzzle_state\":\"NONE\"}"));

		// the next video has not loaded yet
		cell(activity, 8).performClick();
		assertEquals(app.getString(R.string.video_unavailable), ShadowToast.getTextOfLatestToast());

		// Cell 7 must stay open across a pause and resume and in a fresh screen read from the
		// file, while cell 6 stays locked.
		Start.shown.pause().resume();
		assertFalse(locked(activity, 7));
		activity = open(0);
		assertFalse(locked(activity, 7));
		assertTrue(locked(activity, 6));
	}

	@Test
	public void nativeAdsFollowThePuzzlesAndABannerIsShown() throws Exception {
		PuzzlesByCategory activity = open(0);
		// 20 puzzles plus 2 ads make 22 cells, and cell 21 holds the second ad.
		assertEquals(22, ((ViewGroup) activity.gridView.getChildAt(0)).getChildCount());
		assertEquals("Ad", ((TextView) cell(activity, 21).getChildAt(0)).getText());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildCount());
	}
}
