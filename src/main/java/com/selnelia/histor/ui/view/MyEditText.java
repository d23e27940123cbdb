/*
 * EditText that takes over the paste menu action: instead of inserting the clipboard text, it
 * passes the text to an OnPasteListener, which decides what happens.
 */
package com.selnelia.histor.ui.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MyEditText extends AppCompatEditText {
    private OnPasteListener pasteListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            //此处可以过滤获取到的数据
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // String.valueOf turns a clipboard without text into the string "null" rather than
            // passing null.
            String item =  String.valueOf(clipboard.getText());
            // setPasteListener must have been called before the user pastes, because the field is
            // used without a check.
            pasteListener.onPaste(item);
            // Returning true marks paste as handled, so the default insertion does not happen; all
            // other menu ids go to the superclass.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setPasteListener(OnPasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

    public interface OnPasteListener {
        void onPaste(String string);
    }
}
