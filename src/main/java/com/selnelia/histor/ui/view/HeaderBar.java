/*
 * Toolbar that inflates header_bar into itself and exposes its controls. initView inflates the
 * layout lazily and is called by the three-argument constructor, by setTitle(CharSequence) and by
 * setTitleText. The other constructors leave the child fields null until one of those runs.
 * setEdit and changeType toggle which controls are visible for two screen types.
 * setOnClickListener hands one shared listener to the child controls, so the listener must tell
 * them apart by view.
 */
package com.selnelia.histor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.selnelia.histor.R;

public class HeaderBar extends Toolbar {

    private LayoutInflater mInflater;

    /**
     * 顶部标题栏
     **/
    private TextView title;
    private TextView selectAll;
    private ImageView edit;
    private TaskStatusView transfer;
    private ImageView create;
    private TextView cancel;
    private TextView finish;
    private ImageView back;
    private View view;


    public HeaderBar(Context context) {
        super(context);
    }

    public HeaderBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The null check makes repeated calls cheap and keeps header_bar from being added twice.
        if (view == null) {
            mInflater = LayoutInflater.from(getContext());
            view = mInflater.inflate(R.layout.header_bar, null);
            title = view.findViewById(R.id.title);
            edit = view.findViewById(R.id.edit);
            transfer = view.findViewById(R.id.transfer);
            create = view.findViewById(R.id.create);
            back = view.findViewById(R.id.iv_back);
            selectAll = view.findViewById(R.id.select_all);
            cancel = view.findViewById(R.id.cancel);
            finish = view.findViewById(R.id.finish);

            // Full-width, wrap-height Toolbar.LayoutParams, centred horizontally.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
            addView(view, layoutParams);
        }
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence _title) {
        super.setTitle(_title);
        initView();
    }

    public void setTitleText(int resId) {
        initView();
        title.setText(getContext().getString(resId));
        title.setVisibility(VISIBLE);
    }


    public TextView getTitleView() {
        return title;
    }

    public TextView getSelectAllView() {
        return selectAll;
    }

    public ImageView getCreateView() {
        return create;
    }

    public ImageView getEdit() {
        return edit;
    }

    public TaskStatusView getTransfer() {
        return transfer;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        edit.setOnClickListener(listener);
        transfer.setOnClickListener(listener);
        back.setOnClickListener(listener);
        create.setOnClickListener(listener);
        selectAll.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        finish.setOnClickListener(listener);
    }

    public void setEdit(boolean edit, int type) {
        // Type 0, e.g. setEdit(true, 0), shows select-all and cancel and hides edit, transfer and
        // back; false reverses those five. create and finish stay hidden either way.
        if (type == 0) {
            selectAll.setVisibility(edit ? VISIBLE : GONE);
            cancel.setVisibility(edit? VISIBLE: GONE);
            this.edit.setVisibility(edit ? GONE : VISIBLE);
            transfer.setVisibility(edit ? GONE : VISIBLE);
            back.setVisibility(edit ? GONE : VISIBLE);
            create.setVisibility(GONE);
            finish.setVisibility(GONE);
        } else {
            // For any other type, editing shows finish and hides edit and back. create is shown in
            // both states, and select-all, cancel and transfer are always hidden.
            this.edit.setVisibility(edit ? GONE : VISIBLE);
            finish.setVisibility(edit? VISIBLE: GONE);
            back.setVisibility(edit ? GONE : VISIBLE);
            create.setVisibility(view.VISIBLE);
            selectAll.setVisibility(GONE);
            cancel.setVisibility(GONE);
            transfer.setVisibility(GONE);
        }
    }

    public void changeType(int type){
        // Type 0 shows edit with the select icon, plus transfer. Any other type shows edit with
        // the album icon, plus create instead of transfer.
        if(type == 0){
            edit.setVisibility(VISIBLE);
            edit.setImageResource(R.drawable.bg_select_seletor_new);
            transfer.setVisibility(VISIBLE);
            create.setVisibility(GONE);
        } else {
            edit.setVisibility(VISIBLE);
            edit.setImageResource(R.drawable.edit_album_selector);
            transfer.setVisibility(GONE);
            create.setVisibility(VISIBLE);
        }
    }
}
