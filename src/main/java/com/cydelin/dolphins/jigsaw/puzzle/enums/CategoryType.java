/*
 * Kinds of category; onCreate marks both packs FREE_PACK.
 */
package com.cydelin.dolphins.jigsaw.puzzle.enums;

public enum CategoryType {
	FREE_PACK
}
