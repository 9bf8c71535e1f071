/*
 * One puzzle: an ID matched against the id entries in .data.txt, its category, its image path in
 * assets, and a state that readCategoryPuzzleStates may overwrite.
 */
package com.cydelin.dolphins.jigsaw.puzzle.modelview;

import com.cydelin.dolphins.jigsaw.puzzle.enums.PuzzleGameState;

public class PuzzleGame {
	public int puzzleGameID;
	public Category puzzleGameCategory;
	public String puzzleGameLocationInAssetFolder;
	public PuzzleGameState puzzleGameState;

	public PuzzleGame(int puzzleGameID, Category puzzleGameCategory, String puzzleGameLocationInAssetFolder, PuzzleGameState puzzleGameState) {
		this.puzzleGameID = puzzleGameID;
		this.puzzleGameCategory = puzzleGameCategory;
		this.puzzleGameLocationInAssetFolder = puzzleGameLocationInAssetFolder;
		this.puzzleGameState = puzzleGameState;
	}
}
