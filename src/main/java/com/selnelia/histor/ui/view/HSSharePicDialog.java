/*
 * Progress dialog for downloading one or more pictures. It shows a percentage, a done/total count,
 * the current file name with a type icon, and cancel, share and retry buttons whose listeners the
 * caller supplies. Both constructors inflate the layout and start at 0 percent. Callers then push
 * progress with updateDownloadProgress, switch to the error look with downloadError, and call
 * showReDownload before retrying. Back presses cannot dismiss it, so closing depends on the cancel
 * listener.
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

import androidx.annotation.NonNull;

import com.selnelia.histor.R;
import com.selnelia.histor.filesmodel.HSApplication;

public class HSSharePicDialog extends Dialog{
    private ProgressBar pbDownload;
    private Button btnCancel;
    private Button btnShare;
    private Button btnRetry;
    private TextView tvPercent;
    private TextView tvPic;
    private TextView tvTip;

    private ImageView ivPic;
    private Context context;
    /**
     * Total picture count, used only for the count label; the name-based constructor fixes it at
     * 1.
     */
    private int picNum;
    private String tvPicText;
    private String picName;

    public HSSharePicDialog(@NonNull Context context,int num) {
        super(context);
        this.context = context;
        picNum = num;
        initView(context);
        updateDownloadProgress(0);
    }

    public HSSharePicDialog(@NonNull Context context, String name) {
        super(context);
        this.context = context;
        picNum = 1;
        picName = name;
        initView(context);
        updateDownloadProgress(0);
    }


    public void updateDownloadFileName(String name){
        showDownloadFile(name);
    }

    public void updateDownloadProgress(int percent){
        pbDownload.setProgress(percent);
        tvPercent.setText(percent + " %");
        // Integer arithmetic that multiplies before dividing: with picNum 3 and percent 50,
        // 3*50/100 gives 1, so the label reads "(1/3)"; at 100 percent it reaches "(3/3)".
        tvPicText = context.getString(R.string.downloading) + "(" + picNum * percent/100 + "/" + picNum+ ")";
        tvPic.setText(tvPicText);
    }

    public void downloadError(){
        // Switches to the red progress drawable and red percent text, hides the count line, and
        // shows the failure tip and retry button.
        pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        tvPic.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(context.getString(R.string.download_fail));
        btnRetry.setVisibility(View.VISIBLE);
    }

    public void setCancelBtnListener(View.OnClickListener listener){
        btnCancel.setOnClickListener(listener);
    }

    public void showShareBtn(Boolean show){
        if (show){
            btnShare.setVisibility(View.VISIBLE);
        }else {
            btnShare.setVisibility(View.GONE);
        }
    }

    public void setShareBtnListener(View.OnClickListener listener){
        btnShare.setOnClickListener(listener);
    }

    public void setRetryBtnListener(View.OnClickListener listener){
        btnRetry.setOnClickListener(listener);
    }

    public void showReDownload(){
        // Sets the operation_progress drawable and grey percent text, and hides the tip and retry
        // button that downloadError showed.
        pbDownload.setProgressDrawable(context.getResources().getDrawable(R.drawable.operation_progress));
        tvPercent.setTextColor(context.getResources().getColor(R.color.grey_999999));
        tvTip.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
    }

    private void initView(Context context){
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_share_pic, null);
        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tvPic = (TextView)view.findViewById(R.id.tv_pic);
        tvTip = (TextView)view.findViewById(R.id.tv_tip);
        tvPercent  = (TextView)view.findViewById(R.id.tv_percent);
        ivPic = (ImageView)view.findViewById(R.id.iv_pic);
        pbDownload = (ProgressBar)view.findViewById(R.id.pb_download);
        btnCancel =(Button)view.findViewById(R.id.negativeButton);
        btnShare = (Button)view.findViewById(R.id.btn_share);
        btnRetry = (Button)view.findViewById(R.id.btn_retry);
        tvPic.setText(context.getString(R.string.downloading));
        ivPic.setBackgroundResource(R.mipmap.pop_down);
        setContentView(view);
        setCancelable(false);
    }

    private void showDownloadFile(String fileName){
        // A null or empty name leaves the label and icon unchanged.
        if (!TextUtils.isEmpty(fileName)) {
            tvPic.setText(fileName);
            // Takes the text after the last dot, lowercased, to look up an icon: "Photo.JPG" gives
            // "jpg". A name without a dot has lastIndexOf -1, so the whole name is used.
            String fix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            ivPic.setBackgroundResource(HSApplication.getFileIconId(fix));
        }
    }
}
