/*
 * WebView that passes every constructor on to WebView and marks itself for redraw each time it is
 * measured.
 */
package com.fenvilor.gamemaniasport.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {
	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr,boolean privateBrowsing) {
		super(context, attrs, defStyleAttr,privateBrowsing);
	}

	/**
	 * The four-argument WebView constructor exists only from API 21, which the annotation records.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// invalidate only schedules a redraw; it runs before the standard measurement on every
		// measure pass.
		invalidate();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
