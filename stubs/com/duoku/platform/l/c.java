// Stand-in for the Duoku platform's current-user holder: b() is the signed-in user's name.
package com.duoku.platform.l;

import com.duoku.platform.DkPlatform;

public class c {
    private static final c instance = new c();

    public static c a() {
        return instance;
    }

    public String b() {
        return DkPlatform.getInstance().dkGetLoginUid();
    }
}
