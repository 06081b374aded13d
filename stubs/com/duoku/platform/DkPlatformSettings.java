// Stand-in for the Duoku platform's game settings: the screen orientation only.
package com.duoku.platform;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    private int mOrient = SCREEN_ORIENTATION_LANDSCAPE;

    public int getmOrient() {
        return mOrient;
    }
}
