/*
 * Declares one callback, onFileErrorClick, that receives a single HSFileItemForOperation.
 */
package com.selnelia.histor.interfaces;

import com.selnelia.histor.bean.HSFileItemForOperation;

public interface OnFileErrorItemClickListener {
    void onFileErrorClick(HSFileItemForOperation file);
}
