/*
 * Static entry points, each returning "ok", that play a movie through Cocos2dxActivity or skip
 * one, with releaseVideo implemented in native code.
 */
package org.cocos2dx.lib;

public class JavaCpp {

	public static native void releaseVideo();

	public static String skipVideo(String skipVideo) {

		// When destroyTag is 0, the native release runs; otherwise the current video view, if
		// there is one, is told to skip.
		if (WXVideoView.destroyTag == 0) {
			System.out.println("skipVideo  0");
			releaseVideo();
		} else {
			if (WXVideoView.getInstance() != null) {
				System.out.println("skipVideo  1");
				WXVideoView.getInstance().skipVideo();
			}
		}
		return "ok";
	}

	public static String playMovie(String movie) {

		System.out.println("javacpp  playMovie :  " + movie);
		Cocos2dxActivity.playVideo(movie);

		return "ok";
	}

}
