/*
 * Shows details of one file taken from an HSFileItem: name, size, type, path and modified date.
 * initView fills every row once. setSizeAndDate and getError can later replace size and date,
 * fileNoExist collapses the dialog to the name and an error row, and setCancelBtnListener wires
 * closing.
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
import com.selnelia.histor.filesmodel.HSTypeResource;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToolUtils;

public class HSFileDetailDialog extends Dialog {
    private Context context;
    private View view;
    private ImageView ivClose;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvFileType;
    private TextView tvPath;
    private TextView tvDate;
    private TextView tvError;

    private String date;
    private String path;
    private String name;
    private String size;
    private String extraName;
    private HSFileItem fileItem;

    public HSFileDetailDialog(Context context, HSFileItem fileItem) {
        super(context, R.style.Dialog);
        this.context = context;
        this.fileItem = fileItem;
        initView(this.context);
    }


    public void setSizeAndDate(String size, String date) {
        // An empty value leaves its row blank instead of showing a bare label.
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        tvDate.setText(!ToolUtils.isEmpty(date) ? context.getString(R.string.dir_date) + date : "");
    }

    public void getError() {
        tvSize.setText(context.getString(R.string.dir_size) + context.getString(R.string.fail_to_get));
        tvDate.setText(context.getString(R.string.dir_date)
                + context.getString(R.string.fail_to_get));
    }
    public void fileNoExist(){
        // Hides the size, type, path and date rows and shows the error row; the name row stays.
        tvSize.setVisibility(View.GONE);
        tvFileType.setVisibility(View.GONE);
        tvPath.setVisibility(View.GONE);
        tvDate.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        // Set on the whole content view and the close icon, so a tap on the body that no child
        // handles also triggers it.
        view.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
    }

    private void initView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(R.layout.file_detail, null);
        ivClose = view.findViewById(R.id.iv_close);
        tvName = view.findViewById(R.id.tv_name);
        tvSize = view.findViewById(R.id.tv_size);
        tvFileType = view.findViewById(R.id.tv_file_type);
        tvPath = view.findViewById(R.id.tv_path);
        tvDate = view.findViewById(R.id.tv_date);
        tvError = view.findViewById(R.id.tv_error);
        if (fileItem != null) {
            name = fileItem.getName();
            extraName = fileItem.getExtraName();
            // Size is the raw getFileSize value as text, with no unit formatting.
            size = fileItem.getFileSize() + "";
            path = fileItem.getFilePath();
            // getModifyDate is divided by 1000 before formatting, so it is treated as
            // milliseconds; for example, 1000000 becomes 1000.
            date = ToolUtils.isEmpty(String.valueOf(fileItem.getModifyDate())) ? ""
                    : ToolUtils.paserStimeToYMD((int) (fileItem.getModifyDate() / 1000));
        }
        // The conversion uses the path, and the extension and name row below both come from the
        // converted name.
        name = StringUtil.covertSystemFileName(context, path, name);
        // The extension is the text after the last dot, upper-cased, e.g. "clip.mp4" gives "MP4";
        // a name without a dot is taken whole.
        extraName = name.substring(name.lastIndexOf(".")+1);
        extraName = extraName.toUpperCase();
        // Any extension that HSTypeResource does not recognise as an image, video, audio, doc or
        // zip type is shown as the other string.
        if (!HSTypeResource.get().isImageFile(extraName) && !HSTypeResource
                .get().isVideoFile(extraName) && !HSTypeResource.get().isAudioFile(extraName) && !HSTypeResource
                .get().isDocFile(extraName) && !HSTypeResource.get().isZipFile(extraName))
            extraName = context.getString(R.string.other);
        tvName.setText(ToolUtils.isEmpty(name) ? "" : context.getString(R.string.dir_name) + name);
        tvSize.setText(ToolUtils.isEmpty(size) ? "" : context.getString(R.string.dir_size) + size);
        tvFileType.setText(ToolUtils.isEmpty(extraName) ? "" : context.getString(R.string.file_type) + extraName );
        tvPath.setText(ToolUtils.isEmpty(path) ? "" : context.getString(R.string.dir_path) + StringUtil.covertPath(context, path));
        tvDate.setText(!ToolUtils.isEmpty(date) ? context.getString(R.string.dir_date) + date : "");
        setContentView(view);
    }
}
