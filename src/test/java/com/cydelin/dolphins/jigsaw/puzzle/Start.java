/*
 * open builds the manifest's launcher activity, casts it to PuzzlesByCategory, and keeps its
 * controller in shown so tests can drive the lifecycle. It then polls arrived every 10 ms, up to
 * 1000 times or about ten seconds, until every picture and the banner are present. cell, picture
 * and locked read cells by position from the grid inside gridView. start prints the screen for the
 * category named on the command line.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/*
 * The app's start in its host, Robolectric: opens the manifest's launcher activity with
 * selectedCategoryIndex = -Dcategory (0 when not given) and prints what its screen shows.
 * Run: mvn -q test -Dtest=Start -Dcategory=N
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Replaced on each call to open.
	 */
	static ActivityController<? extends Activity> shown;

	static PuzzlesByCategory open(int category) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("selectedCategoryIndex", category);
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		shown = Robolectric.buildActivity(launcher, intent).setup();
		PuzzlesByCategory activity = (PuzzlesByCategory) shown.get();
		// After the limit it returns anyway, and the caller's assertions then fail.
		for (int wait = 0; wait < 1000 && !arrived(activity); wait++)
			Thread.sleep(10);
		return activity;
	}

	/* Lets the main looper run; true once every picture and the banner are there */
	static boolean arrived(PuzzlesByCategory activity) {
		// Idling runs posted work, such as the ad stub's callbacks, before the check.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < activity.puzzleImageLocationsForUIL.length; i++)
			if (picture(activity, i).getDrawable() == null)
				return false;
		return ((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildCount() > 0;
	}

	static ViewGroup cell(PuzzlesByCategory activity, int position) {
		// The first child of gridView is the grid that holds the cells.
		return (ViewGroup) ((ViewGroup) activity.gridView.getChildAt(0)).getChildAt(position);
	}

	static ImageView picture(PuzzlesByCategory activity, int position) {
		return cell(activity, position).findViewById(R.id.imgPuzzle);
	}

	static boolean locked(PuzzlesByCategory activity, int position) {
		// isShown is false for a GONE lock icon, which marks an open puzzle.
		return cell(activity, position).findViewById(R.id.imgLock).isShown();
	}

	@Test
	public void start() throws Exception {
		PuzzlesByCategory activity = open(Integer.parseInt(System.getProperty("category", "0")));
		System.out.println(activity.txtCategoryTitle.getText() + "\n" + activity.txtCategoryInfo.getText());
		int cells = ((ViewGroup) activity.gridView.getChildAt(0)).getChildCount();
		for (int i = 0; i < cells; i++)
			System.out.println(i < activity.puzzleImageLocationsForUIL.length ? activity.puzzleImageLocationsForUIL[i] + (picture(activity, i).getDrawable() == null ? " (no picture)" : "") + (locked(activity, i) ? " locked" : " open") : "ad");
		System.out.println("banner: " + (((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildCount() > 0 ? "shown" : "none"));
	}
}
