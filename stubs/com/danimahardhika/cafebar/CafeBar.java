package com.danimahardhika.cafebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for the CafeBar library, which no registry here serves: a bar with a text (and an
 * icon) and one neutral button, laid over the bottom of the activity's screen until dismissed.
 */
public class CafeBar {
    private final ViewGroup parent;
    private final View bar;

    private CafeBar(final Builder b) {
        parent = (ViewGroup) b.activity.findViewById(android.R.id.content);
        int textColor = Color.red(b.color) * 299 + Color.green(b.color) * 587 + Color.blue(b.color) * 114 > 150000
                ? Color.BLACK : Color.WHITE;
        TextView content = new TextView(b.activity);
        content.setText(b.content);
        content.setTextColor(textColor);
        content.setMaxLines(b.maxLines);
        content.setGravity(b.gravity);
        content.setCompoundDrawablesWithIntrinsicBounds(b.icon, 0, 0, 0);
        content.setCompoundDrawablePadding(16);
        TextView neutral = new TextView(b.activity);
        neutral.setText(b.neutralText);
        neutral.setTextColor(b.neutralColor);
        neutral.setPadding(24, 0, 0, 0);
        neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (b.onNeutral != null) {
                    b.onNeutral.OnClick(CafeBar.this);
                }
            }
        });
        LinearLayout layout = new LinearLayout(b.activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(b.color);
        layout.setPadding(32, 24, 32, 24);
        layout.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(neutral);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (b.floating) {
            params.setMargins(24, 24, 24, 24);
        }
        layout.setLayoutParams(params);
        bar = layout;
        if (b.autoDismiss) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 3500);
        }
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    public void dismiss() {
        parent.removeView(bar);
    }

    public static class Builder {
        private final Activity activity;
        private int icon;
        private int color = Color.DKGRAY;
        private String content;
        private boolean autoDismiss = true;
        private String neutralText;
        private int neutralColor = Color.WHITE;
        private CafeBarCallback onNeutral;
        private boolean floating = true;
        private int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        private int maxLines = 2;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder icon(int res) {
            icon = res;
            return this;
        }

        public Builder theme(CafeBarTheme.Custom theme) {
            color = theme.color;
            return this;
        }

        public Builder content(String text) {
            content = text;
            return this;
        }

        public Builder autoDismiss(boolean auto) {
            autoDismiss = auto;
            return this;
        }

        public Builder neutralText(String text) {
            neutralText = text;
            return this;
        }

        public Builder neutralColor(int color) {
            neutralColor = color;
            return this;
        }

        public Builder onNeutral(CafeBarCallback callback) {
            onNeutral = callback;
            return this;
        }

        public Builder floating(boolean floating) {
            this.floating = floating;
            return this;
        }

        public Builder gravity(CafeBarGravity gravity) {
            this.gravity = gravity.gravity;
            return this;
        }

        public Builder maxLines(int lines) {
            maxLines = lines;
            return this;
        }

        public CafeBar show() {
            CafeBar cafeBar = new CafeBar(this);
            cafeBar.parent.addView(cafeBar.bar);
            return cafeBar;
        }
    }
}
