/*
 * Shows a delete confirmation from dialog_delete_confirm that can't be dismissed by touching
 * outside it. Callers attach their own cancel and confirm click handlers through chained setters,
 * and nothing here closes the dialog on a click.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selnelia.histor.R;

public class DeleteConfirmDialog extends Dialog{
    private TextView tv_cancel,tv_confirm;

    public DeleteConfirmDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_delete_confirm);
        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView(){
        tv_cancel=(TextView) findViewById(R.id.tv_cancel);
        tv_confirm=(TextView) findViewById(R.id.tv_confirm);
    }

    /**
     * Returns this so both buttons can be set in one chain before show().
     */
    public DeleteConfirmDialog setLeftBtn(View.OnClickListener onClickListener){
        tv_cancel.setOnClickListener(onClickListener);
        return this;
    }
    public DeleteConfirmDialog setRightBtn(View.OnClickListener onClickListener){
        tv_confirm.setOnClickListener(onClickListener);
        return this;
    }
}
