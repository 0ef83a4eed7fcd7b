package com.e23.jinannews.utils;

import android.content.Context;

import com.e23.jinannews.R;

/** The text-size dialog: Large, Big, Middle or Small, then cancel or confirm. */
public class ChangeTextsizeDialog extends CustomViewDialog {

	public ChangeTextsizeDialog(Context context) {
		super(context, R.layout.textsize_dialog);
	}
}
