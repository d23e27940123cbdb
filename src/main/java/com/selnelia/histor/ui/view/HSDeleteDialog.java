/*
 * Shows a progress dialog that cannot be cancelled, for a delete or, when mode is 1, a recover
 * operation. Callers push progress through updateDelProgress and updateDelCount and finish with
 * delSuccess, delError or delFail. They attach the single button's action with
 * setCancelBtnListener, which keeps the label, or with setConfirmBtnListener, which relabels it.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnelia.histor.R;

public class HSDeleteDialog extends Dialog {

    private Context context;
    private TextView tvDel;
    private ImageView ivDel;
    private TextView tvPercent;
    private TextView tvCount;
    private Button btnCancel;
    private ProgressBar pbDelete;
    private int mode = 0; // 0: deleting, 1: recovering

    public HSDeleteDialog(Context context) {
        super(context);
        this.context = context;
        initView(this.context);
        updateDelProgress(0);
    }

    public HSDeleteDialog(Context context, int mode) {
        super(context);
        this.context = context;
        // Assigned before initView, which picks the title and icon from the mode.
        this.mode = mode;
        initView(this.context);
        updateDelProgress(0);
    }

    public void updateDelCount(int count, int max) {
        // Shows, for example, "(3/10)" for count 3 and max 10.
        tvCount.setText("(" + count + "/" + max + ")");
    }

    public void updateDelProgress(int progress) {
        pbDelete.setProgress(progress);
        // The value is shown as given, e.g. 45 shows "45 %".
        tvPercent.setText(progress + " %");
    }

    /**
     * Forces the bar and text to 100 and relabels the button confirm, whatever progress was last
     * reported.
     */
    public void delSuccess() {
        tvDel.setText(context.getString(R.string.delete_success));
        pbDelete.setProgress(100);
        tvPercent.setText("100 %");
        btnCancel.setText(context.getString(R.string.confirm));
    }

    public void delError() {
        // Turns the bar and text red. The title is replaced only in delete mode, so a recovery
        // keeps its recovering text, now in red. Both modes switch the icon to pop_dell.
        pbDelete.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        if (mode == 0) tvDel.setText(context.getString(R.string.delete_fail));
        tvDel.setTextColor(context.getResources().getColor(R.color.red_txt));
        ivDel.setBackgroundResource(R.mipmap.pop_dell);
    }

    public void delFail() {
        // Matches delError, except that the delete-mode title uses delete_fail_tip.
        pbDelete.setProgressDrawable(context.getResources().getDrawable(R.drawable.red_progressbar));
        tvPercent.setTextColor(context.getResources().getColor(R.color.red_txt));
        if (mode == 0) tvDel.setText(context.getString(R.string.delete_fail_tip));
        tvDel.setTextColor(context.getResources().getColor(R.color.red_txt));
        ivDel.setBackgroundResource(R.mipmap.pop_dell);
    }

    public void setConfirmBtnListener(View.OnClickListener listener) {
        // Unlike setCancelBtnListener, this also relabels the button confirm.
        btnCancel.setText(context.getString(R.string.confirm));
        btnCancel.setOnClickListener(listener);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        btnCancel.setOnClickListener(listener);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_delete, null);
        // Called before setContentView below, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tvDel = view.findViewById(R.id.tv_del);
        tvPercent = view.findViewById(R.id.tv_percent);
        tvCount=view.findViewById(R.id.tv_count);
        ivDel = view.findViewById(R.id.iv_del);
        pbDelete = view.findViewById(R.id.pb_del);
        btnCancel = view.findViewById(R.id.btn_cancel);
        if (mode == 0) {
            tvDel.setText(context.getString(R.string.deleteing));
            ivDel.setBackgroundResource(R.mipmap.pop_dell);
        } else if (mode == 1) {
            tvDel.setText(context.getString(R.string.recovering));
            ivDel.setBackgroundResource(R.mipmap.recover_dialog);
        }
        setContentView(view);
        // Back presses and outside touches cannot close it, so closing is left to the button
        // listener.
        setCancelable(false);
    }
}
