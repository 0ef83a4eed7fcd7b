package com.e23.jinannews.utils;

import android.content.Context;

import com.e23.jinannews.R;

/** The share dialog: to a WeChat friend, to Moments, or cancel. */
public class Fx_Dialog extends CustomViewDialog {

	public Fx_Dialog(Context context) {
		super(context, R.layout.fx_dialog);
	}
}
