/*
 * A one-field input dialog whose title, hint and input type depend on the type code. Any other
 * type code gets the rename title with no hint. The constructor fills in an existing name,
 * selected so that typing replaces it, and wires Cancel to hide the keyboard and dismiss. Confirm
 * does nothing until the caller sets a listener with setConfirmBtnListener.
 */
package com.selnelia.histor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnelia.histor.R;
import com.selnelia.histor.utils.FileUtil;

/**
 * A dialog with one text field: rename a file or folder (type 10002), name a new folder
 * (10003) or enter an archive's password (10006). The caller reads getFilename() in its confirm
 * listener and dismisses the dialog itself.
 */
public class RenameDialog extends Dialog {

    public static final int TYPE_RENAME = 10002;
    public static final int TYPE_NEW_FOLDER = 10003;
    public static final int TYPE_PASSWORD = 10006;

    private final EditText etName;
    private final TextView tvConfirm;
    private final TextView tvCancel;

    public RenameDialog(Context context, int type) {
        // Starts with an empty field showing only the hint.
        this(context, true, "", type);
    }

    public RenameDialog(Context context, String oldName, int type) {
        // Passes isDir as false, so oldName is treated as a file name.
        this(context, false, oldName, type);
    }

    /** @param isDir for a file the name is shown without its extension, which the callers add back */
    public RenameDialog(Context context, boolean isDir, String oldName, int type) {
        super(context, R.style.Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rename_custom, null);
        setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_rename_title);
        etName = (EditText) view.findViewById(R.id.et_rename_name);
        tvConfirm = (TextView) view.findViewById(R.id.tv_rename_confirm);
        tvCancel = (TextView) view.findViewById(R.id.tv_rename_cancel);
        if (type == TYPE_NEW_FOLDER) {
            tvTitle.setText(R.string.new_folder);
            etName.setHint(R.string.new_folder);
        } else if (type == TYPE_PASSWORD) {
            tvTitle.setText(R.string.enter_password);
            etName.setHint(R.string.enter_password);
            etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            tvTitle.setText(R.string.rename);
        }
        // A null or empty oldName leaves the field blank.
        if (oldName != null && oldName.length() > 0) {
            String name = isDir ? oldName : FileUtil.getFileNameNoEx(oldName);
            etName.setText(name);
            // Selects all of the shown text, so the first keystroke replaces it.
            etName.setSelection(0, name.length());
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismiss, while the field still has a window token.
                closeSoftInput();
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        // Gives the field focus on creation.
        etName.requestFocus();
    }

    public String getFilename() {
        // Trimmed, so input made only of spaces returns an empty string; callers should check for
        // that.
        return etName.getText().toString().trim();
    }

    public void setConfirmBtnListener(View.OnClickListener listener) {
        tvConfirm.setOnClickListener(listener);
    }

    public void setCancelBtnListener(View.OnClickListener listener) {
        // This replaces the default Cancel handler, so the new listener must hide the keyboard and
        // dismiss the dialog itself if that is wanted.
        tvCancel.setOnClickListener(listener);
    }

    public void closeSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is hidden only when the service
        // exists.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
        }
    }
}
