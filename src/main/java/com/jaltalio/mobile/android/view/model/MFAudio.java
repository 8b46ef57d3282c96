package com.jaltalio.mobile.android.view.model;

/**
 * An audio comment of a form: the file recorded for it.
 */
public class MFAudio {
	private String path;

	public MFAudio(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
