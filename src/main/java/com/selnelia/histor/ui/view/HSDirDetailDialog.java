/*
 * Shows a directory's name, size, path, date and its file and folder counts, all passed in by the
 * caller. initView fills every row once. setSizeAndCount and getError let callers replace the size
 * and count rows later, and setCancelBtnListener wires the close action. A row whose value is
 * empty is left blank instead of showing a bare label.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.bean.HSFileItem;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

public class HSDirDetailDialog extends Dialog {
    private Context context;
    private View view;
    private ImageView ivClose;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvFileType;
    private TextView tvPath;
    private TextView tvDate;
    private TextView tvFileCount;

    private String date;
    private String path;
    private String name;
    private String size;
    /**
     * A -1 in either count, while the other count is non-zero, selects the do_get_dir_info text.
     */
    private int filecount;
    private int dircount;
    private HSFileItem fileItem;

    public HSDirDetailDialog(Context context, String date, String path,
                             String name, String size, int filecount, int dircount) {
        super(context, R.style.Dialog);
        this.context = context;
        this.date = date;
        this.path = path;
        this.name = name;
        this.size = size;
        this.filecount = filecount;
        this.dircount = dircount;
        initView(this.context);
    }

    public HSDirDetailDialog(Context context, HSFileItem fileItem, String date, String path,
                             String name, String size, int filecount, int dircount) {
        super(context, R.style.Dialog);
        this.context = context;
        this.fileItem = fileItem;
        this.date = date;
        this.path = path;
        this.name = name;
        this.size = size;
        this.filecount = filecount;
        this.dircount = dircount;
        initView(this.context);
    }

    /**
     * Applies the same count rules as initView to new values; see the worked cases there.
     */
    public void setSizeAndCount(String size, int count, int dircount) {
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        if (count == 0 && dircount == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_empty));
        else if (dircount == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.file_total, count));
        else if (count == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_has_dirs_count, dircount));
        else if (count != -1 && dircount != -1)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_has_dirs_count, dircount)
                    + context.getString(R.string.and_files_count, count));
        else
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.do_get_dir_info));
    }

    /**
     * Replaces both the size and the count rows with the fail_to_get text.
     */
    public void getError() {
        tvSize.setText(context.getString(R.string.dir_size) + context.getString(R.string.fail_to_get));
        tvFileCount.setText(context.getString(R.string.dir_contain_count)
                + context.getString(R.string.fail_to_get));
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        // The listener goes on the whole content view as well as the close icon, so a tap on the
        // dialog body that no child handles also triggers it.
        view.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
    }


    private void initView(Context context) {
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(R.layout.dir_detail, null);
        ivClose = view.findViewById(R.id.iv_close);
        tvName = view.findViewById(R.id.tv_name);
        tvSize = view.findViewById(R.id.tv_size);
        tvFileType = view.findViewById(R.id.tv_file_type);
        tvPath = view.findViewById(R.id.tv_path);
        tvDate = view.findViewById(R.id.tv_date);
        tvFileCount = view.findViewById(R.id.tv_files_count);
        // Converted before the rows are filled, so the name row shows the converted name; path is
        // passed in for the conversion.
        name = StringUtil.covertSystemFileName(context,path,name);
        tvName.setText(ToolUtils.isEmpty(name) ? "" : context.getString(R.string.dir_name) + name);
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        // The path row shows the StringUtil.covertPath form, not the raw path.
        tvPath.setText(ToolUtils.isEmpty(path) ? "" : context.getString(R.string.dir_path) + StringUtil.covertPath(context, path));
        tvDate.setText(!ToolUtils.isEmpty(date) ? context.getString(R.string.dir_date) + date : "");

        // Worked cases: 0 files and 0 folders shows dir_empty; 5 files and 0 folders shows
        // file_total with 5; 0 files and 2 folders shows dir_has_dirs_count with 2; 5 and 2 shows
        // both texts; 5 files and -1 folders falls to do_get_dir_info.
        if (filecount == 0 && dircount == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_empty));
        else if (dircount == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.file_total, filecount));
        else if (filecount == 0)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_has_dirs_count, dircount));
        else if (filecount != -1 && dircount != -1)
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.dir_has_dirs_count, dircount)
                    + context.getString(R.string.and_files_count, filecount));
        else
            tvFileCount.setText(context.getString(R.string.dir_contain_count) + context.getString(R.string.do_get_dir_info));

        setContentView(view);
    }
}
