/*
 * Holds one picture or signature entry: its type, file path and comment text. genCommentUI builds
 * an edit box prefilled with the stored comment, and getCommentUIValue reads the current text from
 * that box, so genCommentUI must be called first. Editing the box does not update the comment
 * field; a caller has to read getCommentUIValue and call setComment.
 */
package com.jaltalio.mobile.android.view.model;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.jaltalio.mobile.android.R;

public class MFPicture {
	/**
	 * Type codes: 0 for a picture, 1 for a signature; the no-arg constructor leaves type at 0.
	 */
	public static int TYPE_PICTURE = 0;
	public static int TYPE_SIGNATURE = 1;
	private EditText commentEl;
	private int type;
	private String path;
	private String comment;
	
	public MFPicture() {
		
	}
	
	public MFPicture(int type, String path) {
		this.type = type;
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentUIValue() {
		Log.e("MFPicture-getCommentUIValue", "value: " + commentEl.getText().toString());
		return String.valueOf(commentEl.getText().toString());
	}

	public View genCommentUI(Activity activity) {
		// Each call replaces commentEl, so getCommentUIValue reads the box created most recently.
		commentEl = new EditText(activity.getApplicationContext());
		commentEl.setTextColor(activity.getResources().getColor(R.color.lightgrey));
		commentEl.setHintTextColor(activity.getResources().getColor(R.color.lightgrey));
		commentEl.setText(comment);
		commentEl.setHint(activity.getResources().getString(R.string.wo_picture_edit_comment_hint));
		return commentEl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
