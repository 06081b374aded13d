// Stand-in for the Duoku platform's toast: the name followed by the text.
package com.duoku.platform.view;

import android.content.Context;
import android.widget.Toast;

public class o {
    public static void a(Context context, String name, String text) {
        Toast.makeText(context, name + text, Toast.LENGTH_SHORT).show();
    }
}
