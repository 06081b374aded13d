// Stand-in for the Duoku platform's resource look-up: b() is a string resource's id by name.
package com.duoku.platform.util;

import android.content.Context;

public class m {
    public static int b(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
