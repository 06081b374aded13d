// Stand-in for the Duoku platform's screen manager; b() would close its sign-in screens, of which
// there are none here.
package com.duoku.platform.ui;

public class h {
    private static final h instance = new h();

    public static h a() {
        return instance;
    }

    public void b() {
    }
}
