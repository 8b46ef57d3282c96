package com.jaltalio.mobile.android.model;

/**
 * A translated string of the reference data (table str), by STR_ID and language.
 */
public class Str {
	private int id;
	private int strId;
	private String str;
	private int mfLanguageId;
	private String objectName;

	public Str(int id, int strId, String str, int mfLanguageId, String objectName) {
		this.id = id;
		this.strId = strId;
		this.str = str;
		this.mfLanguageId = mfLanguageId;
		this.objectName = objectName;
	}

	public int getStrId() {
		return strId;
	}

	public String getStr() {
		return str;
	}

	public int getMfLanguageId() {
		return mfLanguageId;
	}

	public String getObjectName() {
		return objectName;
	}
}
