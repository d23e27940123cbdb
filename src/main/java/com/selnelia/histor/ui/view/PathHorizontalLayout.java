package com.selnelia.histor.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.StringUtil;

/** One line showing the current folder path as crumbs "a > b > c", scrolled to its end. */
public class PathHorizontalLayout extends HorizontalScrollView {

    private final LinearLayout container;

    public PathHorizontalLayout(Context context) {
        this(context, null);
    }

    public PathHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
    }

    /** Shows the path as it is. */
    public void setFilePath(String path) {
        show(path, false);
    }

    /** Shows the path with its disk root replaced by the disk's name. */
    public void setConvertFilePath(String path) {
        show(convert(path), false);
    }

    /** As setConvertFilePath, with the last crumb (the chosen folder) highlighted. */
    public void setConvertChooseFilePath(String path) {
        show(convert(path), true);
    }

    private String convert(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // the pickers hand on a folder's path without its leading "/" (and read it back through new File)
        String absolute = path.startsWith("/") ? path : "/" + path;
        if (StringUtil.getDiskListWithoutPath(absolute) == null) {
            return path;
        }
        return StringUtil.getDiskNameWithoutNas(absolute) + absolute.substring(StringUtil.getDiskRootPath(absolute).length());
    }

    private void show(String path, boolean highlightLast) {
        container.removeAllViews();
        if (path == null) {
            return;
        }
        String[] parts = path.split("/");
        int last = -1;
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                last = i;
            }
        }
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].isEmpty()) {
                continue;
            }
            TextView tv = new TextView(getContext());
            tv.setSingleLine(true);
            tv.setText(i == last ? parts[i] : parts[i] + " > ");
            tv.setTextColor(ContextCompat.getColor(getContext(),
                    highlightLast && i == last ? R.color.bottom_progress_solid : R.color.grey_999999));
            container.addView(tv);
        }
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
