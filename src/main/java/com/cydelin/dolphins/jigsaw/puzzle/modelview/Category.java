package com.cydelin.dolphins.jigsaw.puzzle.modelview;

import com.cydelin.dolphins.jigsaw.puzzle.enums.CategoryType;

public class Category {
	public String categoryName, categoryUILLocation, categoryLocationInAssetFolder;
	public CategoryType categoryType;

	public Category(String categoryName, String categoryUILLocation, String categoryLocationInAssetFolder, CategoryType categoryType) {
		this.categoryName = categoryName;
		this.categoryUILLocation = categoryUILLocation;
		this.categoryLocationInAssetFolder = categoryLocationInAssetFolder;
		this.categoryType = categoryType;
	}
}
