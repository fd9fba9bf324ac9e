package com.danimahardhika.cafebar;

/** Part of the CafeBar replacement (see CafeBar): the bar's colour. */
public class CafeBarTheme {
    public static class Custom {
        final int color;

        public Custom(int color) {
            this.color = color;
        }
    }
}
