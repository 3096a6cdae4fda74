/*
 * Stand-in for the StyleableToast library (com.muddzdev), which no registry here serves:
 * a plain Toast whose text is drawn in the given colours.
 */
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    public static class Builder {
        private final Context context;
        private String text = "";
        private int textColor;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public void show() {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            view.setBackgroundColor(backgroundColor);
            view.setPadding(24, 16, 24, 16);
            toast.setView(view);
            toast.show();
        }
    }
}
