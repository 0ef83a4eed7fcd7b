package com.e23.jinannews.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog that shows one layout. The view is inflated at once, so that it can be looked up
 * after show(), and set as content only when the dialog is created, so that a window feature
 * can still be requested before show().
 */
public class CustomViewDialog extends Dialog {
	private View customView;

	public CustomViewDialog(Context context, int layout) {
		super(context);
		customView = LayoutInflater.from(context).inflate(layout, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(customView);
	}

	public View getCustomView() {
		return customView;
	}
}
