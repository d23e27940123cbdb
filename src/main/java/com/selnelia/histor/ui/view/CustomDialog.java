/*
 * A builder-made dialog with two layouts chosen by DialogType. TYPE_NORMAL shows a title, message,
 * optional content view and up to two buttons. TPYE_MUTI_CHOICE hides the buttons and shows one
 * row per choice plus a close icon, all sharing one View.OnClickListener. Builder only stores
 * values. The dialog keeps a reference to the builder and reads every field in onCreate.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnelia.histor.R;

/**
 * The app's alert dialog: a title, a message and up to two buttons, or (DialogType
 * TPYE_MUTI_CHOICE) a list of choices with a close icon. Made through {@link Builder}; the content
 * is laid out when the dialog is first shown, so builder settings made after create() still apply.
 */
public class CustomDialog extends Dialog {

    public enum DialogType {
        TYPE_NORMAL, TPYE_MUTI_CHOICE
    }

    /**
     * Read directly in onCreate and bindButton; the builder is not copied, so it is the only store
     * of the settings.
     */
    private final Builder builder;

    private CustomDialog(Builder builder) {
        super(builder.context, R.style.Dialog);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
        setContentView(view);
        // The same flag controls both back-button cancel and cancel on an outside touch.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
        TextView tvPositive = (TextView) view.findViewById(R.id.tv_dialog_positive);
        TextView tvNegative = (TextView) view.findViewById(R.id.tv_dialog_negative);
        LinearLayout llButtons = (LinearLayout) view.findViewById(R.id.ll_dialog_buttons);
        LinearLayout llChoices = (LinearLayout) view.findViewById(R.id.ll_dialog_choices);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_dialog_close);

        tvTitle.setText(builder.title);
        // A null or empty title or message hides its view, so no blank space is left in the
        // layout.
        tvTitle.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        tvMessage.setText(builder.message);
        tvMessage.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        FrameLayout flContent = (FrameLayout) view.findViewById(R.id.fl_dialog_content);
        // The content view is added to the content frame on top of any title and message; it does
        // not replace them.
        if (builder.contentView != null) {
            flContent.addView(builder.contentView);
        }

        // Multi-choice mode: the buttons are hidden and the early return below skips all button
        // binding.
        if (builder.dialogType == DialogType.TPYE_MUTI_CHOICE) {
            llButtons.setVisibility(View.GONE);
            llChoices.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            // The close icon uses the same listener as the choices; the listener tells them apart
            // by the View it receives.
            ivClose.setOnClickListener(builder.choiceListener);
            // A null choices array leaves the list empty, with only the close icon shown.
            if (builder.choices != null) {
                for (String choice : builder.choices) {
                    // Inflates a fresh row for each choice, without attaching it, and takes its
                    // tv_choice view as the item added to the list.
                    TextView item = (TextView) LayoutInflater.from(getContext())
                            .inflate(R.layout.item_dialog_choice, llChoices, false).findViewById(R.id.tv_choice);
                    item.setText(choice);
                    item.setOnClickListener(builder.choiceListener);
                    llChoices.addView(item);
                }
            }
            return;
        }
        llChoices.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        bindButton(tvPositive, builder.positiveText, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(tvNegative, builder.negativeText, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        // A colour of 0 counts as unset and keeps the layout's colour, so fully transparent black
        // cannot be chosen here.
        if (builder.negTextColor != 0) {
            tvNegative.setTextColor(builder.negTextColor);
        }
    }

    /**
     * Shows the button only when it has text. With a listener, a click calls it with this dialog
     * and the given which value, and the dialog stays open unless the listener dismisses it. With
     * no listener, a click just dismisses.
     */
    private void bindButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        // A null text hides the button; an empty string still shows an empty button.
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CustomDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Collects settings with chainable setters; create() only wraps them, so the layout work is
     * deferred to onCreate.
     */
    public static class Builder {
        private final Context context;
        /**
         * Cancelable by default; the two-argument constructor or setCancleAble turn this off.
         */
        private boolean cancelable = true;
        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnCancelListener cancelListener;
        /**
         * 0 means no custom colour; see onCreate.
         */
        private int negTextColor;
        private DialogType dialogType = DialogType.TYPE_NORMAL;
        private String[] choices;
        private View.OnClickListener choiceListener;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve the string right away through the builder's context and
         * then use the String setter.
         */
        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /** A colour value (not a resource id) for the negative button's text. */
        public Builder setNegTextColor(int color) {
            this.negTextColor = color;
            return this;
        }

        public Builder setCancleAble(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** A view shown under the message, in place of plain text. */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setDialogType(DialogType type) {
            this.dialogType = type;
            return this;
        }

        /** The choices of a TPYE_MUTI_CHOICE dialog; the listener gets the tapped label or the close icon. */
        public Builder setChoiceOnclickListener(String[] choices, View.OnClickListener listener) {
            this.choices = choices;
            this.choiceListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder, so later setter calls affect
         * every dialog created from it that has not yet been laid out.
         */
        public CustomDialog create() {
            return new CustomDialog(this);
        }
    }
}
