/*
 * Puzzle states, kept by name in .data.txt; only LOCKED shows a lock.
 */
package com.cydelin.dolphins.jigsaw.puzzle.enums;

public enum PuzzleGameState {
	NONE, LOCKED, PAUSED, SOLVED
}
