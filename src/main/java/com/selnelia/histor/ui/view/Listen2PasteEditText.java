/*
 * An EditText that cleans the clipboard before a paste. When the paste menu item is chosen, it
 * strips emoji from the text of the first clip item and writes the result back to the system
 * clipboard. It then lets the default paste run, so the filtered text is what gets inserted.
 */
package com.selnelia.histor.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import androidx.appcompat.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.selnelia.histor.feedback.HSCheckUtil;

public class Listen2PasteEditText extends AppCompatEditText {

    public Listen2PasteEditText(Context context) {
        super(context);
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case android.R.id.paste:
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); //获取系统剪贴板
                if (clip != null) {
                    // Only the first item is read. An empty clip, or a first item with no text, is
                    // left untouched and the normal paste goes ahead.
                    if (clip.getPrimaryClip() != null && clip.getPrimaryClip().getItemCount() > 0) {
                        CharSequence c = clip.getPrimaryClip().getItemAt(0).getText();
                        if (c != null) {
                            String content = HSCheckUtil.filterEmoji(c.toString());
                            ClipData clipData = ClipData.newPlainText("label", content);
                            //需要将上面得到的文本放到剪贴板
                            clip.setPrimaryClip(clipData);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The super call performs the actual paste, reading the clipboard that was just rewritten;
        // every other menu item passes straight through.
        return super.onTextContextMenuItem(id);
    }
}
