// Stand-in for the Duoku platform's loading dialog: a(message) shows it.
package com.duoku.platform.view;

import android.app.ProgressDialog;
import android.content.Context;

public class e extends ProgressDialog {
    public e(Context context) {
        super(context);
    }

    public void a(String message) {
        setMessage(message);
        show();
    }
}
