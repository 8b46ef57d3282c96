package com.jaltalio.mobile.android.view;

/**
 * An element of a two-level list (shown by TreeElementView): a category (level 1, parentIdx 0)
 * or an object under the category whose id is parentIdx (level 2), with the id of the object.
 */
public class TreeElement {
	private int id;
	private int level;
	private int parentIdx;
	private String text;
	private String imagePath;

	public TreeElement(int id, int level, int parentIdx, String text, String imagePath) {
		this.id = id;
		this.level = level;
		this.parentIdx = parentIdx;
		this.text = text;
		this.imagePath = imagePath;
	}

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public int getParentIdx() {
		return parentIdx;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public String toString() {
		return text;
	}
}
