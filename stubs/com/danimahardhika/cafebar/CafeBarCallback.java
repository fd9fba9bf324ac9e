package com.danimahardhika.cafebar;

/** Part of the CafeBar replacement (see CafeBar): called when the bar's neutral button is tapped. */
public interface CafeBarCallback {
    void OnClick(CafeBar cafeBar);
}
