/*
 * Holds app-wide state in static fields: the two asset categories, the puzzle total over both, the
 * notification counter and the selected puzzle lists. onCreate must run first, because it sets
 * prefs, the counter and the categories that AlarmService and the screens read. Each category's
 * puzzle states persist as a JSON array in .data.txt, and the counter with the total as
 * "counter+total" in .counter.txt. The background, font and sounds are created once and then
 * reused. savePuzzleGameState and readCategoryPuzzleStates only read or rewrite an existing
 * .data.txt.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelin.dolphins.jigsaw.puzzle.enums.CategoryType;
import com.cydelin.dolphins.jigsaw.puzzle.enums.PuzzleGameState;
import com.cydelin.dolphins.jigsaw.puzzle.modelview.Category;
import com.cydelin.dolphins.jigsaw.puzzle.modelview.PuzzleGame;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UIApplication extends Application {
	public static final int FIRST_INDEX_OF_LOCKED_PUZZLE = 5;

	public static ArrayList<PuzzleGame> listofSelectedPuzzleGames;
	public static ArrayList<Category> puzzleCategories;
	public static PuzzleGame selectedPuzzleGame;
	public static boolean puzzleUpdated;
	/**
	 * The counter is restored from prefs under "Brojac" and starts at
	 * FIRST_INDEX_OF_LOCKED_PUZZLE; AlarmService adds one per firing.
	 */
	public static int brojacNotifikacija, totalNumOfPuzzles;
	public static SharedPreferences prefs;

	BitmapDrawable tiledBackground;
	Typeface customFont;
	SoundPool soundPool;
	int openPuzzleSound, lockedPuzzleSound;

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
		brojacNotifikacija = prefs.getInt("Brojac", FIRST_INDEX_OF_LOCKED_PUZZLE);

		puzzleCategories = new ArrayList<Category>();
		totalNumOfPuzzles = 0;
		// The total is the number of files in each pack's asset folder, for example 20 + 20 = 40
		// in the tests.
		for (String pack : new String[]{"pack1", "pack2"}) {
			Category category = new Category(pack, "assets://categories/" + pack, "categories/" + pack, CategoryType.FREE_PACK);
			puzzleCategories.add(category);
			try {
				totalNumOfPuzzles += getAssets().list(category.categoryLocationInAssetFolder).length;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		openPuzzleSound = soundPool.load(this, R.raw.open, 1);
		lockedPuzzleSound = soundPool.load(this, R.raw.locked, 1);
	}

	public ArrayList<Category> getCategories() {
		return puzzleCategories;
	}

	/**
	 * listofSelectedPuzzleGames must be set before this call.
	 */
	public PuzzleGameState[] arrayOfPuzzleStates() {
		PuzzleGameState[] states = new PuzzleGameState[listofSelectedPuzzleGames.size()];
		for (int i = 0; i < states.length; i++)
			states[i] = listofSelectedPuzzleGames.get(i).puzzleGameState;
		return states;
	}

	/*
	 * Folder of a category's state file, null without external storage
	 */
	public String path(String categoryName) {
		File externalFiles = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable.
		return externalFiles == null ? null : externalFiles.getAbsolutePath() + "/" + categoryName;
	}

	/*
	 * Notification counter file, "counter+total"; without external storage path() is null and both throw
	 */
	public void writeToFile(String counterAndTotal) throws IOException {
		// The PrintWriter creates the file or truncates an existing one.
		PrintWriter out = new PrintWriter(new File(path(".counter.txt")));
		out.write(counterAndTotal);
		out.close();
	}

	public int[] readFromFile() throws IOException {
		// The plus is escaped because split takes a regex: "7+40" gives {7, 40}. Text like
		// "garbage" throws NumberFormatException, and text without a plus throws
		// ArrayIndexOutOfBoundsException.
		String[] counterAndTotal = read(new File(path(".counter.txt"))).trim().split("\\+");
		return new int[]{Integer.parseInt(counterAndTotal[0]), Integer.parseInt(counterAndTotal[1])};
	}

	static String read(File file) throws IOException {
		// A missing file throws NoSuchFileException, which is an IOException.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/*
	 * Saved states go on the list's puzzles by id. A saved LOCKED is skipped: the file is written on the
	 * first run, and the list already locks what the counter has not opened since.
	 */
	public void readCategoryPuzzleStates(Context context, String outputDir, ArrayList<PuzzleGame> puzzlesGameList) throws IOException, JSONException {
		JSONArray jsonArray = new JSONArray(read(new File(outputDir + "/.data.txt")));
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			// A name that is not a PuzzleGameState makes valueOf throw IllegalArgumentException.
			PuzzleGameState savedState = PuzzleGameState.valueOf(jsonObject.getString("puzzle_state"));
			for (PuzzleGame puzzleGame : puzzlesGameList)
				if (puzzleGame.puzzleGameID == jsonObject.getInt("id") && savedState != PuzzleGameState.LOCKED)
					puzzleGame.puzzleGameState = savedState;
		}
	}

	public void savePuzzleGameState(Context context, String outputDir, int puzzleGameID, PuzzleGameState puzzleGameState) {
		try {
			File sysFile = new File(outputDir + "/.data.txt");
			JSONArray jsonArray = new JSONArray(read(sysFile));
			// An ID that is not in the file changes nothing, and no new entry is added. The enum
			// is written by name, as in "NONE".
			for (int i = 0; i < jsonArray.length(); i++)
				if (jsonArray.getJSONObject(i).getInt("id") == puzzleGameID)
					jsonArray.getJSONObject(i).put("puzzle_state", puzzleGameState);
			PrintWriter out = new PrintWriter(sysFile);
			out.write(jsonArray.toString());
			out.close();
		} catch (IOException | JSONException e) {
			Toast.makeText(context, context.getText(R.string.sdcard_error), Toast.LENGTH_LONG).show();
		}
	}

	public void loadTiledBackground(View view, boolean reload) {
		// Decoded once and cached; reload forces a fresh decode.
		if (tiledBackground == null || reload) {
			tiledBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.tile));
			tiledBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		view.setBackground(tiledBackground);
	}

	public void setCustomFontText(TextView textView, boolean bold) {
		if (customFont == null)
			customFont = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
		textView.setTypeface(customFont, bold ? Typeface.BOLD : Typeface.NORMAL);
	}

	/*
	 * 113 opens a puzzle, 114 is a locked one
	 */
	public void playSound(int sound) {
		soundPool.play(sound == 113 ? openPuzzleSound : lockedPuzzleSound, 1, 1, 0, 0, 1);
	}
}
