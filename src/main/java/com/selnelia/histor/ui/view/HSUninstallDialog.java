/*
 * Builds the uninstall confirmation dialog. Builder collects texts and listeners. create()
 * inflates the layout into a new dialog, fills the views, and hides a title, message or check box
 * that has nothing to show. It wires the two text buttons to the stored listeners, passing the
 * dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons do not dismiss by themselves, so the
 * listeners must.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnelia.histor.R;

/** The plug-in uninstall confirmation: title, message, a "also delete its data" check box, two buttons. */
public class HSUninstallDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create, which applies the R.style.Dialog theme.
     */
    private HSUninstallDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String checkText;
        private CompoundButton.OnCheckedChangeListener checkListener;
        /**
         * Optional; when null, the dialog keeps its default key handling.
         */
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCheckBox(String text, CompoundButton.OnCheckedChangeListener listener) {
            checkText = text;
            checkListener = listener;
            return this;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public HSUninstallDialog create() {
            // Each create call inflates a fresh layout into a new dialog, so one Builder can
            // create several dialogs. Setters called afterwards do not change dialogs that already
            // exist.
            final HSUninstallDialog dialog = new HSUninstallDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_uninstall_plugin, null);
            dialog.setContentView(view);
            // Touches outside do not cancel the dialog. The back key still does, unless
            // keyListener consumes it.
            dialog.setCanceledOnTouchOutside(false);
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_uninstall_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_uninstall_message);
            CheckBox cbDelete = (CheckBox) view.findViewById(R.id.cb_uninstall_delete);
            TextView tvPositive = (TextView) view.findViewById(R.id.tv_uninstall_positive);
            TextView tvNegative = (TextView) view.findViewById(R.id.tv_uninstall_negative);
            tvTitle.setText(title);
            // A null or empty title hides its view entirely, rather than leaving a blank line.
            tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            tvMessage.setText(message);
            tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            // Only a null text hides the check box. An empty string still shows the box with no
            // label, and its listener may be null.
            if (checkText != null) {
                cbDelete.setText(checkText);
                cbDelete.setOnCheckedChangeListener(checkListener);
            } else {
                cbDelete.setVisibility(View.GONE);
            }
            tvPositive.setText(positiveText);
            // The lambda calls the stored listener directly, so setPositiveButton and
            // setNegativeButton should each be given a listener before the dialog is shown.
            tvPositive.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            tvNegative.setText(negativeText);
            tvNegative.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            return dialog;
        }
    }
}
