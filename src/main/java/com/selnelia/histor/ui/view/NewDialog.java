/*
 * Builds a two-button alert. Builder stores the title, message, button texts and listeners, plus
 * optional styling, and create() inflates the layout into a new dialog. Parts with nothing to show
 * are hidden: an empty title or message, or a button whose text was never set. Each shown button
 * calls its listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. If a button was given
 * no listener, a click simply dismisses the dialog.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;

/** The newer style of two-button alert (title, message, buttons); made through {@link Builder}. */
public class NewDialog extends Dialog {

    private NewDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * 0 means no colour was set, and the layout's colour stays. A colour whose int value is 0
         * therefore cannot be chosen.
         */
        private int negTextColor;
        /**
         * 0 or below keeps the layout's text size.
         */
        private int btnTextSize;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve the string resource through context at the time they are
         * called.
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /** A colour value for the negative button's text. */
        public Builder setNegTextColor(int color) {
            negTextColor = color;
            return this;
        }

        /** Button text size in sp. */
        public Builder setBtnTextSize(int size) {
            btnTextSize = size;
            return this;
        }

        public NewDialog create() {
            // A new dialog and layout are made on each call, so the Builder can be reused.
            final NewDialog dialog = new NewDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_new_custom, null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_new_dialog_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_new_dialog_message);
            TextView tvPositive = (TextView) view.findViewById(R.id.tv_new_dialog_positive);
            TextView tvNegative = (TextView) view.findViewById(R.id.tv_new_dialog_negative);
            tvTitle.setText(title);
            // Null or empty hides the view, so an alert can have only a message or only a title.
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            // The texts decide visibility, so a dialog with a single button just leaves out
            // setNegativeButton.
            bind(dialog, tvPositive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, tvNegative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // Applied after bind, so it colours the negative button even if that button is hidden.
            if (negTextColor != 0) {
                tvNegative.setTextColor(negTextColor);
            }
            if (btnTextSize > 0) {
                // TextView.setTextSize(float) reads the value in sp; for example, 16 gives 16sp on
                // both buttons.
                tvPositive.setTextSize(btnTextSize);
                tvNegative.setTextSize(btnTextSize);
            }
            return dialog;
        }

        private void bind(final Dialog dialog, TextView button, String text,
                          final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows an empty, clickable button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                // With a listener, dismissing is left to that listener; without one, the click
                // closes the dialog.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
