// Stand-in for the Duoku platform's factory of its login manager.
package com.duoku.platform.l;

public class e {
    private static final a manager = new a();

    public static a a() {
        return manager;
    }
}
