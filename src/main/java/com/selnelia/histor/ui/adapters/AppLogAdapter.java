/*
 * Binds each LogBean to a row showing its name, a checkbox and an editable size field; the size
 * field is enabled and blue only while the bean is checked. Edits to the size are passed to
 * textChangerListener with the row's adapter position once the text parses as an int. The listener
 * must be set before any edit, because afterTextChanged calls it without a null check. Checkbox
 * taps go through the base adapter's child-click listener.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selnelia.histor.R;
import com.selnelia.histor.logger.LogBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLogAdapter extends BaseQuickAdapter<LogBean, BaseViewHolder> {
    public AppLogAdapter(Context context, @LayoutRes int layoutResId, @Nullable List<LogBean> data) {
        super(layoutResId, data);
    }

    private textChangerListener listener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, LogBean logBean) {
        baseViewHolder.setText(R.id.log_text, logBean.getLogName());
        baseViewHolder.addOnClickListener(R.id.log_check).setChecked(R.id.log_check, logBean.getLogCheck());
        EditText editText = baseViewHolder.getView(R.id.log_size);
        editText.setEnabled(logBean.getLogCheck());
        if (logBean.getLogCheck()){
            editText.setTextColor(mContext.getResources().getColor(R.color.auto_blue_text));
        }else {
            editText.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        // Drop the watcher left by a previous binding of this recycled view
        if (editText.getTag() instanceof TextWatcher) {
            editText.removeTextChangedListener((TextWatcher) editText.getTag());
        }
        // The old watcher is removed before this and the new one is added after it, so filling in
        // the bound value reports no change for either row.
        baseViewHolder.setText(R.id.log_size, logBean.getLogSize() + "");
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pattern also matches an empty string, hence the length check. Text such as
                // "-5" is rejected here.
                if (s.toString().length() > 0 && isNumeric(s.toString())) {
                    int size;
                    // All-digit text too large for an int, such as "99999999999", throws on
                    // parsing and the edit is ignored.
                    try {
                        size = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The position is read when the edit happens, so the row's current place in
                    // the adapter is what gets reported.
                    listener.onLogSizeChange(baseViewHolder.getAdapterPosition(), size);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        // The tag keeps the watcher so the next binding of this recycled view can remove it.
        editText.setTag(textWatcher);
    }

    /**
     * Returns true for an empty string or for any run of ASCII digits. The pattern is compiled
     * again on every call.
     */
    public static boolean isNumeric(String string) {
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(string);
        return m.matches();
    }

    public void setTextChnagerListener(textChangerListener textChnagerListener) {
        listener = textChnagerListener;
    }

    public interface textChangerListener {
        void onLogSizeChange(int position, int logsize);
    }

}
