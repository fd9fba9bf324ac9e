package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

/** Replacement for the TastyToast library, which no registry here serves: a plain Toast with the text. */
public class TastyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int CONFUSING = 6;

    public static Toast makeText(Context context, String msg, int length, int type) {
        return Toast.makeText(context, msg, length);
    }
}
