package com.cydelin.dolphins.jigsaw.puzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.puzzles.dolphinsjigsawpuzzlegame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comDolphinsJigsawPuzzleGame";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "4.3";
}
