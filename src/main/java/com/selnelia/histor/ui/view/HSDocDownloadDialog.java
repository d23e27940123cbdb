/*
 * Shows a download progress dialog for one named document, with an icon chosen from its extension,
 * and it cannot be cancelled. Callers report progress through updateDownloadProgress, signal
 * failure with downloadError, and supply the button's action with setCancelBtnListener.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;

public class HSDocDownloadDialog extends Dialog {

    private Context context;
    private TextView tvDoc;
    private TextView tvTip;
    private ImageView ivDoc;
    private TextView tvPercent;
    private Button btnCancel;
    private ProgressBar pbDownload;
    private String docName;

    public HSDocDownloadDialog(Context context,String docName) {
        super(context);
        this.context = context;
        this.docName = docName;
        initView(this.context);
        updateDownloadProgress(0);
    }

    public void updateDownloadProgress(int progress) {
        // The value is shown as given, e.g. 30 shows "30 %".
        pbDownload.setProgress(progress);
        tvPercent.setText(progress + " %");
    }


    public void downloadError() {
        // Turns the bar and text red and makes the tip row visible with download_fail; the last
        // progress value is kept.
        pbDownload.setProgressDrawable(context.getResources().getDrawable(
                R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(context.getString(R.string.download_fail));
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_doc_download, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tvDoc = view.findViewById(R.id.tv_doc);
        tvTip = view.findViewById(R.id.tv_tip);
        tvPercent = view.findViewById(R.id.tv_percent);
        ivDoc = view.findViewById(R.id.iv_doc);
        pbDownload = view.findViewById(R.id.pb_download);
        btnCancel = view.findViewById(R.id.negativeButton);
        // An empty or null name leaves the title and icon as the layout defines them.
        if (!TextUtils.isEmpty(docName)) {
            tvDoc.setText(docName);
            // The extension is the text after the last dot, lowercased, e.g. "Report.PDF" gives
            // "pdf"; a name without a dot is used whole, because lastIndexOf returns -1.
            String extraName = docName.substring(docName.lastIndexOf(".") + 1).toLowerCase();
            ivDoc.setBackgroundResource(HSApplication.getFileIconId(extraName));
        }
        setContentView(view);
        // Back presses and outside touches cannot close it.
        setCancelable(false);
    }
}
