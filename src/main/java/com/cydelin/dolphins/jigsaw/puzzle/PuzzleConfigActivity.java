/*
 * Displays the chosen puzzle's picture from the asset path given in the intent's
 * puzzleGameLocationInAssetFolder extra.
 */
package com.cydelin.dolphins.jigsaw.puzzle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class PuzzleConfigActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_config);
		ImageLoader.getInstance().displayImage("assets://" + getIntent().getStringExtra("puzzleGameLocationInAssetFolder"), (ImageView) findViewById(R.id.imgPuzzle));
		// The puzzle has opened: PuzzlesByCategory takes clicks again
		PuzzlesByCategory.lockedForPressedCategory = false;
	}
}
