package com.selnelia.histor.mvvm.base

import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.h100.HSH100DiskList

/**
 * Plain-argument forms of the checks in Util.kt, as the view models call them.
 */
fun isMirror(fileItem: HSFileItem) = fileItem.isMirror()

fun isReadOnly(fileItem: HSFileItem) = fileItem.isReadOnly()

fun recognize(bean: HSH100DiskList.DiskListBean) = bean.recognize()
