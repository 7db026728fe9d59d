/*
 * Builds a bottom-anchored dialog from rows collected by DialogBuilder. addSheet appends a text
 * row with its click listener, and setCancel adds a separate cancel row below them. create lays
 * the rows out in a white vertical column, styles the window and shows it at once. A tapped row
 * only runs its own listener.
 */
package com.vallevia.idealschool.common.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that slides up from the bottom: one row per sheet and a cancel row under them. Built with
 * DialogBuilder; create() shows it.
 */
public class ActionSheet extends Dialog {

    private ActionSheet(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Context context;
        /**
         * Kept index-aligned with sheetListeners: addSheet appends to both lists, and create reads
         * them in pairs.
         */
        private final List<String> sheetTexts = new ArrayList<>();
        private final List<View.OnClickListener> sheetListeners = new ArrayList<>();
        /**
         * When this is null no cancel row is added, whatever listener or colour was given.
         */
        private String cancelText;
        private View.OnClickListener cancelListener;
        private int cancelTextColor = Color.BLACK;
        private int sheetTextColor = Color.BLACK;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setCancel(String text) {
            cancelText = text;
            return this;
        }

        /** The sheet has no title row, so this changes nothing. */
        public DialogBuilder setTitleTextColor(int color) {
            return this;
        }

        public DialogBuilder setCancelTextColor(int color) {
            cancelTextColor = color;
            return this;
        }

        public DialogBuilder setSheetTextColor(int color) {
            sheetTextColor = color;
            return this;
        }

        public DialogBuilder addSheet(String text, View.OnClickListener listener) {
            sheetTexts.add(text);
            sheetListeners.add(listener);
            return this;
        }

        public DialogBuilder addCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        /** Builds the sheet and shows it. */
        public ActionSheet create() {
            ActionSheet sheet = new ActionSheet(context);
            // Android requires window features to be requested before setContentView, so this call
            // comes first.
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < sheetTexts.size(); i++) {
                root.addView(row(sheetTexts.get(i), sheetTextColor, sheetListeners.get(i)));
            }
            if (cancelText != null) {
                // The cast on the next line holds because row always sets
                // LinearLayout.LayoutParams; the 8 dp top margin separates cancel from the sheet
                // rows.
                TextView cancel = row(cancelText, cancelTextColor, cancelListener);
                ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
                root.addView(cancel);
            }
            sheet.setContentView(root);
            Window window = sheet.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // A transparent window background drops the dialog's default frame so the white
                // column reaches the screen edges; the layout call then widens the window to full
                // width.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            sheet.show();
            return sheet;
        }

        private TextView row(String text, int color, View.OnClickListener listener) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(color);
            // TextView.setTextSize reads the value as scaled pixels, so the row text follows the
            // user's font-size setting.
            view.setTextSize(17);
            view.setGravity(Gravity.CENTER);
            view.setMinHeight(dp(50));
            view.setOnClickListener(listener);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }

        private int dp(int value) {
            // Rounds to the nearest pixel: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138.0,
            // truncated to 138.
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
