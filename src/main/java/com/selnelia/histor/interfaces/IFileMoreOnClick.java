/*
 * Single callback carrying an int position and an HSFileItemForOperation.
 */
package com.selnelia.histor.interfaces;

import com.selnelia.histor.bean.HSFileItemForOperation;

public interface IFileMoreOnClick {
    void moreFileOnClick(int position, HSFileItemForOperation fileItemForOperation);
}
