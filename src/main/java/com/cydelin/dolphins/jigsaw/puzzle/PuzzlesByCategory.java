/*
 * Shows the puzzles of one category in a two-column grid and works out each puzzle's lock state
 * from the category's asset listing and the shared counter UIApplication.brojacNotifikacija. Taps
 * either start a rewarded video for a locked puzzle or open PuzzleConfigActivity. onCreate calls
 * initElements, which reads the category from the intent, may start AlarmService and then calls
 * listFiles. listFiles settles the counter through readNotifFromSDCard, then either writes a
 * .data.txt state file for both categories or loads the saved states for the selected one. The
 * grid adapter is built only after that pass, and onResume rebuilds it whenever
 * UIApplication.puzzleUpdated has been set, as unlockWallpaper does.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelin.dolphins.jigsaw.puzzle.enums.CategoryType;
import com.cydelin.dolphins.jigsaw.puzzle.enums.PuzzleGameState;
import com.cydelin.dolphins.jigsaw.puzzle.modelview.Category;
import com.cydelin.dolphins.jigsaw.puzzle.modelview.PuzzleGame;
import com.cydelin.dolphins.jigsaw.puzzle.start.AdHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PuzzlesByCategory extends Activity implements AdHelper.AdsListener, GridViewImageAdapter.OnItemClickListener, AdHelper.RewardListener {
    RelativeLayout rlRoot;
    View rightOfGrid, leftOfGrid;
	/**
	 * Static flags shared with other screens: refreshOnBack is reset in onCreate,
	 * firePuzzleInterstitial is raised when a puzzle is opened, and lockedForPressedCategory
	 * blocks further opens once set; nothing in this class clears it.
	 */
	public static boolean refreshOnBack, lockedForPressedCategory, firePuzzleInterstitial;

	String categoryLocationPathInAssetFolder;

	int selectedCategoryIndex;
	CategoryType categoryType;

	/**
	 * The UIL and current-selection arrays are filled only for the selected category, with one
	 * slot per asset in listing order, so a grid position indexes them directly; the temp array is
	 * reallocated for every category loaded.
	 */
	String[] puzzleImageLocationsForUIL, currentSelectedPuzzlePathInAssetFolder, tempPuzzlePathInAssetFolder;

	public RecyclerView gridView;

	/**
	 * Grid position of the last tap; it indexes the path array and the puzzle list, and onResume
	 * scrolls back to it.
	 */
	int clickedItemIndex = 0;

	PuzzleGameState[] puzzleGameStates;
	
	Category selectedCategory;

	/**
	 * Replaced by the list that loadPuzzleGameStatesDependingNotifications builds when it loads
	 * the selected category.
	 */
	ArrayList<PuzzleGame> listOfPuzzleGamesInCurrentCategory = new ArrayList<PuzzleGame>();
	
	TextView txtCategoryTitle, txtCategoryInfo, txtCategoryTitleShadow;

	String categoryUILLocation;
	boolean alarmStarted = false, succesfullyReadFromSDCard;

	boolean lockForBackPressed = false;

	GridViewImageAdapter gridViewImageAdapter;

	GridLayoutManager gridLayout;

	/*
	* Variables for rewarded video
	* */
	boolean puzzleUnlocked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_puzzles_by_category);

	    refreshOnBack = false;
        AdHelper.getInstance(this).initializeAdMobNative(this, getResources().getInteger(R.integer.nativeNo));

        // Must run before the adapter is built, because listFiles fills puzzleImageLocationsForUIL
        // and UIApplication.listofSelectedPuzzleGames.
        initElements();

        gridView = findViewById(R.id.grid_recycler_view);

	    // If the category produced no puzzles, no adapter or layout manager is set and the grid
	    // stays empty.
	    if(UIApplication.listofSelectedPuzzleGames != null){
            if(UIApplication.listofSelectedPuzzleGames.size()>0)
            {
                gridViewImageAdapter = new GridViewImageAdapter(this, puzzleImageLocationsForUIL, ((UIApplication)getApplicationContext()).arrayOfPuzzleStates(), selectedCategory, this);
                gridView.setAdapter(gridViewImageAdapter);
                gridLayout = new GridLayoutManager(this, 2);
                gridView.setLayoutManager(gridLayout);

                // Keeps up to 20 off-screen item views cached, so scrolling back does not rebind
                // images.
                gridView.setItemViewCacheSize(20);
                gridView.setDrawingCacheEnabled(true);
                gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                // Preloads the rewarded video so that isVideoReady in onItemClick can succeed on
                // the first locked tap.
                AdHelper.getInstance(this).initAdMobRewardedVideo();
            }
        }
	}

	 @Override
	 public void onResume() {
	        super.onResume();

			lockForBackPressed = false;

		if(rlRoot != null)
			((UIApplication)getApplicationContext()).loadTiledBackground(rlRoot, false);

		 // A new adapter is built from freshly read states rather than patching the old one.
		 // Detaching it first makes the grid drop its views. The flag is cleared so the rebuild
		 // happens once, and the grid then scrolls back to the tapped puzzle.
		 if(gridView!=null && UIApplication.puzzleUpdated){
			 puzzleGameStates = ((UIApplication)this.getApplicationContext()).arrayOfPuzzleStates();
			 gridViewImageAdapter = new GridViewImageAdapter(this, puzzleImageLocationsForUIL, puzzleGameStates, selectedCategory,this);
			 gridView.setAdapter(null);
			 gridView.setAdapter(gridViewImageAdapter);
			 UIApplication.puzzleUpdated = false;
			 gridView.scrollToPosition(clickedItemIndex);
		 }
	 }

	@Override
	protected void onStop() {
		super.onStop();
		AdHelper.getInstance(this).onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	void initElements()
	{
        // A missing extra falls back to index 0, the first category.
        selectedCategoryIndex = getIntent().getIntExtra("selectedCategoryIndex",0);
        selectedCategory = ((UIApplication)getApplicationContext()).getCategories().get(selectedCategoryIndex);
        categoryUILLocation = selectedCategory.categoryUILLocation;
        categoryType = selectedCategory.categoryType;
        categoryLocationPathInAssetFolder = selectedCategory.categoryLocationInAssetFolder;

		rlRoot = findViewById(R.id.rlRoot);
		leftOfGrid = findViewById(R.id.leftOfGrid);
		rightOfGrid = findViewById(R.id.rightOfGrid);

		txtCategoryTitle = findViewById(R.id.txtCategoryTitle);
		txtCategoryInfo = findViewById(R.id.txtInfo);
		
        ((UIApplication)getApplicationContext()).setCustomFontText(txtCategoryTitle, true);
		
		// Only indexes 0 and 1 get a title and description; any other index keeps the layout's
		// text.
		if(selectedCategoryIndex == 0){
			txtCategoryTitle.setText(getString(R.string.catPack1Title));
			txtCategoryInfo.setText(getString(R.string.catPackDesc));
		}
		else if(selectedCategoryIndex == 1)
		{
			txtCategoryTitle.setText(getString(R.string.catPack2Title));
			txtCategoryInfo.setText(getString(R.string.catPackDesc));
		}

		/*
		 * UIApplication support prefs
		 *  */

		SharedPreferences sharedPref = getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

		// Defaults to true, so on a first install the alarm below is always started.
		alarmStarted  = sharedPref.getBoolean("alarmStarted", true);


		// The alarm starts when the flag is true, or when it is false, the stored versionCode is
		// older than the current one and the counter is still within range. Example: 40 puzzles
		// with FIRST_INDEX_OF_LOCKED_PUZZLE 10 give a bound of 40-10-1 = 29, so a counter of 25
		// after an update from 22 to 23 starts it.
		if(((!alarmStarted && sharedPref.getInt("versionCode", 1) < BuildConfig.VERSION_CODE) && UIApplication.brojacNotifikacija <= UIApplication.totalNumOfPuzzles  - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) || alarmStarted)
		{
			new AlarmService(this).startAlarm();

			// Storing false and the current version stops a later launch of the same version from
			// starting the alarm again.
			alarmStarted = false;

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putBoolean("alarmStarted", alarmStarted);
			editor.putInt("versionCode", BuildConfig.VERSION_CODE);
			editor.commit();
			editor.apply();
			/*
			* Treba da pokrene alarm samo ako je novi update, ili poeni=jedan
			*
			* Porovnati ranije sa prethodnim i ako se broj promenio kroz update, pokrenuti notifikaciju
			* verzija se uvek cuva, pa se moze porediti
			* */

		}

         listFiles(categoryLocationPathInAssetFolder);
	}
	
	void openAnotherActivity() 
	{
		// The path array and listOfPuzzleGamesInCurrentCategory are both indexed by
		// clickedItemIndex, which is valid only because both were filled in the same asset-listing
		// order.
		firePuzzleInterstitial = true;
		Intent i = new Intent(this,PuzzleConfigActivity.class);

		i.putExtra("puzzleGameLocationInAssetFolder", currentSelectedPuzzlePathInAssetFolder[clickedItemIndex]);
		UIApplication.selectedPuzzleGame = listOfPuzzleGamesInCurrentCategory.get(clickedItemIndex); //Update SelectedPuzzle for implcit locks

		startActivity(i);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	boolean gameStatesFileExists()
	{
		// States exist only if both category files are present; if either is missing, listFiles
		// rebuilds the two of them.
		File firstCategoryStates = new File(((UIApplication)this.getApplicationContext()).path(UIApplication.puzzleCategories.get(0).categoryName) + "/.data.txt");
		File secondCategoryStates = new File(((UIApplication)this.getApplicationContext()).path(UIApplication.puzzleCategories.get(1).categoryName) + "/.data.txt");

		if(firstCategoryStates.exists() && secondCategoryStates.exists())
			return true;
		else
			return false;
	}

	void readNotifFromSDCard(){
		/*
		* Treba da upise u fajl :D tipa "x+y", x = brojac
		* */
		succesfullyReadFromSDCard = false;
	    try {
			succesfullyReadFromSDCard = true;

			// Out-of-range counters are replaced by the "Brojac" preference. With 40 puzzles and a
			// first locked index of 10, anything below 10 or above 40-10+1 = 31 is reset.
			if(UIApplication.brojacNotifikacija > UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE + 1 || UIApplication.brojacNotifikacija < UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE)
			{
				UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
				Log.v("PUZZLE_LOGic", "\nSpecijalan slucaj-> probijen neki od uslova");
			}

			int[] brojacIBrojPuzzla;
			brojacIBrojPuzzla = ((UIApplication)this.getApplicationContext()).readFromFile();

			// The stored pair is counter and puzzle count. It is accepted only if both are
			// positive and the count matches the current totalNumOfPuzzles, so a file written for
			// a different puzzle count falls back to the preference value.
			if(brojacIBrojPuzzla[0] > 0 && brojacIBrojPuzzla[1] > 0 && UIApplication.totalNumOfPuzzles == brojacIBrojPuzzla[1])
			{
				UIApplication.brojacNotifikacija = brojacIBrojPuzzla[0];
			}
			else
				UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);//onaj od ranije iz mem

			((UIApplication) this.getApplicationContext()).writeToFile(String.valueOf(UIApplication.brojacNotifikacija) + "+" + UIApplication.totalNumOfPuzzles);

		}
		catch(Exception e) //U slucaj da padne citanje stavlja preferences veirziju
		{
			// On any failure the preference value is used and one more write is attempted; a
			// second failure is only logged.
			UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
			try {
				((UIApplication) this.getApplicationContext()).writeToFile(String.valueOf(UIApplication.brojacNotifikacija) + "+" + UIApplication.totalNumOfPuzzles);
			}
			catch (Exception ex)
			{
				Log.v("PUZZLE_LOGic", "\nVerovatno nema mesta da upise");
			}
		}


	}

	/**
	 * Writes the initial states only when the file does not exist yet, so existing saved progress
	 * is never overwritten here. A null directory writes nothing. The JSON is an array of objects
	 * with "id" and "puzzle_state", one per puzzle, in list order.
	 */
	void saveListGamePuzzleStates(Context context, String outputDir, ArrayList<PuzzleGame> puzzlesGameList)
	{
		// Parsirati list u JSON i cuvati u tekstualni fajl
		if (outputDir == null)
		{
			return;
		}
		else
		{

			File sysFile = new File(outputDir + "/.data.txt");

			if(!sysFile.exists())
			{
				File appDirectory = new File(outputDir);

				appDirectory.mkdirs();

				try {
					sysFile.createNewFile(); // if file already exists will do nothing.
					} catch (IOException e) {
					e.printStackTrace();
				}

				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < puzzlesGameList.size(); i++) {
					PuzzleGame puzzleGame = puzzlesGameList.get(i);
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("id", puzzleGame.puzzleGameID); // Kao int currrently..
						jsonObject.put("puzzle_state", puzzleGame.puzzleGameState);
					} catch (JSONException e) {
						// A failure to build one entry aborts the whole save with an unchecked
						// exception, so no partial array is written.
						throw new RuntimeException(e);
					}

					jsonArray.put(jsonObject);
				}

				String puzzleStateJSON = jsonArray.toString();

				try {
					PrintWriter out = new PrintWriter(sysFile);
					out.write(puzzleStateJSON);
					out.close();
				} catch (FileNotFoundException e) {
					// If the file cannot be opened for writing, the user gets a toast and the file
					// created above stays empty.
					Toast.makeText(context, context.getText(R.string.sdcard_error), Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * The parameter is a category index, not a puzzle id. Only the category at
	 * selectedCategoryIndex updates the grid arrays and the shared selected list.
	 */
	ArrayList<PuzzleGame> loadPuzzleGameStatesDependingNotifications(int puzzleID)
	{
		ArrayList<PuzzleGame> listOfPuzzleGames = new ArrayList<PuzzleGame>();

		Category activeCategory = UIApplication.puzzleCategories.get(puzzleID);

		AssetManager assetManager = getAssets();

		String[] posters = null;
		try {
			posters = assetManager.list(activeCategory.categoryLocationInAssetFolder);
			if(posters != null)
				if(posters.length > 0)
				{
					tempPuzzlePathInAssetFolder = new String[posters.length];
					// Grid-facing arrays are reallocated only for the selected category, so
					// loading the other category does not overwrite what the grid shows.
					if(selectedCategoryIndex==puzzleID) currentSelectedPuzzlePathInAssetFolder = new String[posters.length];
					if(selectedCategoryIndex==puzzleID) puzzleImageLocationsForUIL = new String[posters.length];
				}
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i=0;i<posters.length;i++)
		{
			tempPuzzlePathInAssetFolder[i] = activeCategory.categoryLocationInAssetFolder + File.separatorChar + posters[i];
			if(selectedCategoryIndex==puzzleID) puzzleImageLocationsForUIL[i] = activeCategory.categoryUILLocation + "/" + posters[i];

			if(selectedCategoryIndex==puzzleID)
				if(currentSelectedPuzzlePathInAssetFolder != null)
					currentSelectedPuzzlePathInAssetFolder[i] = activeCategory.categoryLocationInAssetFolder + File.separatorChar + posters[i];

			if(puzzleID == 0) //Free category comes always first
			{
				// In category 0, puzzles below the counter are open and the rest are locked; with
				// a counter of 12, indexes 0 to 11 are open.
				if (i >= UIApplication.brojacNotifikacija)
					listOfPuzzleGames.add(new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.LOCKED));
				else
					listOfPuzzleGames.add( new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.NONE));
			}
			else // Check if we exceeded limit already
			{
				// In other categories, a counter below half the total opens only the first
				// FIRST_INDEX_OF_LOCKED_PUZZLE puzzles. With 40 puzzles, a first index of 10 and a
				// counter of 12, indexes 0 to 9 are open.
				if(UIApplication.brojacNotifikacija < (UIApplication.totalNumOfPuzzles/2)) //Under the threshold
				{
					if(i <= UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) //Dakle, svi do sad.. ukljucimo ih
						listOfPuzzleGames.add(new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.NONE));
					else
						listOfPuzzleGames.add(new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.LOCKED));
				}
				else //Prelazi brojac tako da uzima back to 0 :
				{
					// From half the total upward, the open range wraps. With a counter of 25,
					// (25+10-1) % 20 = 14, so indexes 0 to 14 are open.
					if(i <= ((UIApplication.brojacNotifikacija  + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) % (UIApplication.totalNumOfPuzzles/2)))
						listOfPuzzleGames.add(new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.NONE));
					else
						listOfPuzzleGames.add(new PuzzleGame(i, activeCategory, tempPuzzlePathInAssetFolder[i], PuzzleGameState.LOCKED));
				}
			}
		}

		if(selectedCategoryIndex==puzzleID)
		{
			UIApplication.listofSelectedPuzzleGames = listOfPuzzleGames;
			listOfPuzzleGamesInCurrentCategory = listOfPuzzleGames;
		}

		return listOfPuzzleGames;
	}

	/*
	* Ako nema fajlova u sd card-u, pravi ih. Inace ucitava sacuvane statuse za izabranu kategoriju
	*
	* */
	private void listFiles(String categoryLocation) {

		// The counter has to be settled first, because every lock state below is derived from it.
		readNotifFromSDCard();

		// On first run both categories are computed from the counter and saved, so the files start
		// out holding these default states.
		if(!gameStatesFileExists())
		{
				/*
				* Activate states
				*
				* 0. Count how many states of each category
				* 1. Map cetegories and save to Memory list all states of puzzle games
				* 2. Save previously approved states (based on notification ID)
				* */

			saveListGamePuzzleStates(this.getApplicationContext(), ((UIApplication)this.getApplicationContext()).path("pack1"), loadPuzzleGameStatesDependingNotifications(0));

			saveListGamePuzzleStates(this.getApplicationContext(), ((UIApplication)this.getApplicationContext()).path("pack2"), loadPuzzleGameStatesDependingNotifications(1));

		}
		else
		{
           // Saved states are read against a freshly computed list for the selected category. On
           // any failure that category's file is deleted and both categories are saved again; the
           // writer skips files that still exist, so only the deleted one is rewritten.
           try{
			   ((UIApplication) this.getApplicationContext()).readCategoryPuzzleStates(this.getApplicationContext(), ((UIApplication) this.getApplicationContext()).path( selectedCategory.categoryName), loadPuzzleGameStatesDependingNotifications(selectedCategoryIndex));
		   }
		   catch (Exception e){
			   new File(((UIApplication) this.getApplicationContext()).path( selectedCategory.categoryName) + "/.data.txt").delete();
			   saveListGamePuzzleStates(this.getApplicationContext(), ((UIApplication)this.getApplicationContext()).path("pack1"), loadPuzzleGameStatesDependingNotifications(0));

			   saveListGamePuzzleStates(this.getApplicationContext(), ((UIApplication)this.getApplicationContext()).path("pack2"), loadPuzzleGameStatesDependingNotifications(1));
		   }

		}
	}

    @Override
    public void nativeLoaded() {
	    // Native ads are handed to the grid first, then the banner is added; on failure only the
	    // banner is added.
	    gridViewImageAdapter.setNativeAds();
	    AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.rlAdViewHolder));
    }

    @Override
    public void nativeFailed() {
	    AdHelper.getInstance(this).addAdMobBanner(findViewById(R.id.rlAdViewHolder));
    }

    @Override
    public void onItemClick(int clickedPosition) {
	    clickedItemIndex = clickedPosition;
	    // The state comes from the application's state array at the grid position, not from the
	    // list built in this activity.
	    PuzzleGameState clickedPuzzleGameState = ((UIApplication)this.getApplicationContext()).arrayOfPuzzleStates()[clickedItemIndex];
	    // Taps do nothing unless the category is FREE_PACK.
	    if(selectedCategory.categoryType == CategoryType.FREE_PACK)
	    {

		    if (clickedPuzzleGameState == PuzzleGameState.LOCKED)
		    {
			    ((UIApplication) this.getApplicationContext()).playSound(114);
			    if(AdHelper.getInstance(this).isVideoReady())
			    {
				    /*
				    * Rewarded video with current selected puzzle - onRewardCompleted unlocks it
				    * */
				    UIApplication.selectedPuzzleGame = listOfPuzzleGamesInCurrentCategory.get(clickedItemIndex);
				    AdHelper.getInstance(this).showRewardedVideo();
			    }
			    else
			    {
				    Toast.makeText(this, getText(R.string.video_unavailable), Toast.LENGTH_SHORT).show();
			    }


		    }
		    else if ((clickedPuzzleGameState == PuzzleGameState.NONE || clickedPuzzleGameState == PuzzleGameState.PAUSED || clickedPuzzleGameState == PuzzleGameState.SOLVED) && !lockedForPressedCategory)
		    {
			    lockedForPressedCategory = true;
			    // Open puzzle activity
			    ((UIApplication) this.getApplicationContext()).playSound(113);
			    openAnotherActivity();

		    }
	    }
    }

	@Override
	public void onRewardCompleted() {
		unlockWallpaper();
	}

	/*
    ad mob video reward listener call
     */
	public void unlockWallpaper() {

		//Puzzle with current selected ID to be unlocked
		if(UIApplication.selectedPuzzleGame!=null)
			if(UIApplication.selectedPuzzleGame.puzzleGameState == PuzzleGameState.LOCKED)
			{
				// Only a LOCKED puzzle changes, to NONE, both in memory and in its category's
				// saved file. Raising puzzleUpdated makes onResume rebuild the grid with the new
				// state; a null or already unlocked selection does nothing.
				UIApplication.selectedPuzzleGame.puzzleGameState = PuzzleGameState.NONE;
				((UIApplication) getApplicationContext()).savePuzzleGameState(this, ((UIApplication) getApplicationContext()).path(UIApplication.selectedPuzzleGame.puzzleGameCategory.categoryName), UIApplication.selectedPuzzleGame.puzzleGameID, PuzzleGameState.NONE);

				UIApplication.puzzleUpdated = true;
				Toast.makeText(this, getString(R.string.unlocked), Toast.LENGTH_SHORT).show();
			}
	}
}
