package com.danimahardhika.cafebar;

import android.view.Gravity;

/** Part of the CafeBar replacement (see CafeBar): where the bar's text stands. */
public enum CafeBarGravity {
    CENTER(Gravity.CENTER);

    final int gravity;

    CafeBarGravity(int gravity) {
        this.gravity = gravity;
    }
}
