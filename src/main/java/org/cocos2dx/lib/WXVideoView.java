package org.cocos2dx.lib;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.VideoView;

/**
 * The game's video view, shown over the engine's activity while a movie plays.
 */
public class WXVideoView extends VideoView {
	/**
	 * 0: the native side plays and releases the video; otherwise this view does (JavaCpp.skipVideo).
	 */
	public static int destroyTag = 1;
	private static WXVideoView instance;

	public WXVideoView(Context context) {
		super(context);
		instance = this;
	}

	/**
	 * The live view, or null.
	 */
	public static WXVideoView getInstance() {
		return instance;
	}

	public void skipVideo() {
		stopPlayback();
		((ViewGroup) getParent()).removeView(this);
		instance = null;
	}
}
