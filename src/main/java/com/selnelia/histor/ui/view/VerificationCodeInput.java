/*
 * Builds eight EditText boxes in one row of equal widths, each holding one upper-cased character.
 * A text watcher moves focus forward after input, and a key listener moves it back when delete is
 * pressed in an empty box. Both paths end in check, which joins all the boxes and tells the
 * listener.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A row of one-character boxes for a code, each hinted with its place: typing moves to the next box,
 * delete to the previous;
 * the listener hears when all boxes are filled and whether they still are after each change.
 */
public class VerificationCodeInput extends LinearLayout {

    public interface Listener {
        void onComplete(String content);

        void onTextChanged(boolean completed);
    }

    /**
     * The listener sees a complete code only when the joined text has exactly 8 characters.
     */
    private static final int BOX_COUNT = 8;

    private final EditText[] boxes = new EditText[BOX_COUNT];
    private Listener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BOX_COUNT; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setGravity(Gravity.CENTER);
            box.setSingleLine(true);
            box.setHint(String.valueOf(i + 1));
            box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            // LengthFilter keeps one character per box; AllCaps upper-cases letters, as the input
            // type also asks the keyboard to do.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1), new InputFilter.AllCaps()});
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Focus advances only from a non-empty box and stops at the last one; clearing
                    // a box also runs this, and check then reports incomplete.
                    if (s.length() > 0 && index < BOX_COUNT - 1) {
                        boxes[index + 1].requestFocus();
                    }
                    check();
                }
            });
            box.setOnKeyListener((v, keyCode, event) -> {
                // Delete in an empty box clears the previous box and moves back, so repeated
                // deletes walk left; the event is consumed, while in a non-empty box the EditText
                // deletes normally.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && boxes[index].length() == 0 && index > 0) {
                    // Clearing the previous box fires its watcher, which runs check again.
                    boxes[index - 1].setText("");
                    boxes[index - 1].requestFocus();
                    return true;
                }
                return false;
            });
            boxes[i] = box;
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOnCompleteListener(Listener listener) {
        this.listener = listener;
    }

    private void check() {
        StringBuilder sb = new StringBuilder();
        for (EditText box : boxes) {
            sb.append(box.getText());
        }
        // Each box holds at most one character, so 8 means every box is filled; with seven filled
        // the length is 7 and onTextChanged(false) is sent.
        boolean completed = sb.length() == BOX_COUNT;
        if (listener != null) {
            listener.onTextChanged(completed);
            // onComplete fires on every change that leaves all boxes filled, not only the first.
            if (completed) {
                listener.onComplete(sb.toString());
            }
        }
    }
}
