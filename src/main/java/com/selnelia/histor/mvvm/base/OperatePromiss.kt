/*
 * These top-level helpers decide which file actions a file-browser screen offers for the current
 * selection. They produce the enabled or disabled state of each bottom-bar button and the
 * localized labels of a pop-up option menu. handleBottomState writes into the operateState map
 * held by the OperateBean it receives. moreFileMultiOperateOnclick and getOneFileLimit build label
 * arrays from string resources, and both pass their result through manageMoreFileSpecial, which
 * can replace it based on the first selected item. getOneFileLimit then post-processes its array
 * in a fixed order: it adds view details, strips the protection labels on certain roots, and
 * inserts a shortcut label. Later steps check membership and position by comparing the localized
 * label text.
 */
package com.selnelia.histor.mvvm.base

import android.text.TextUtils
import com.selnelia.histor.R
import com.selnelia.histor.bean.HSFileItem
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.constants.PathConstants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.filesmodel.HSTypeResource
import com.selnelia.histor.h100.smartlife.data.source.HSPluginsRepository
import com.selnelia.histor.mvvm.bean.OperateBean
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.StringUtil
import java.util.Locale

/**
 * 父目录是否为磁盘根目录
 */
fun isRootPath(fileItem: HSFileItem): Boolean {
    val filePath = fileItem.filePath
    // The parent path is everything before the last slash, so "/a/b/c.txt" gives "/a/b". The path
    // must contain a '/': otherwise end is -1 and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    val end = filePath.lastIndexOf("/");
    val parentPath = filePath.substring(0, end)
    // The item counts as sitting at a disk root only when its parent path equals what
    // StringUtil.getDiskRootPath returns for that same parent path.
    return parentPath == StringUtil.getDiskRootPath(parentPath)
}

/**
 * 处理底部栏状态
 */
fun handleBottomState(selectFileItems: List<HSFileItemForOperation>, operateBean: OperateBean) : OperateBean {
   // result is the bean's own operateState map, not a copy. Every write below therefore changes
   // the operateBean passed in, and the same instance is returned.
   val result = operateBean.operateState
    // All five buttons are reset to DISABLE first, because the map is reused across calls. Without
    // this reset, a button enabled for an earlier selection would stay enabled.
    result[OperateBean.OPERATE_BOTTOM.COPY] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    result[OperateBean.OPERATE_BOTTOM.MOVE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    result[OperateBean.OPERATE_BOTTOM.DELETE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    result[OperateBean.OPERATE_BOTTOM.DOWNLOAD] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    result[OperateBean.OPERATE_BOTTOM.MORE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    // With an empty selection the function returns here, so every button stays disabled, MORE
    // included.
    if (selectFileItems.isEmpty()){
        return operateBean
    }


    // MORE is enabled only when the bean already holds at least two option texts. A menu holding a
    // single entry, such as just a cancel label, leaves MORE disabled.
    if (operateBean.operateText.size <2) {
        result[OperateBean.OPERATE_BOTTOM.MORE] = OperateBean.OPERATE_BOTTOM_VISIBLE.DISABLE
    } else {
        result[OperateBean.OPERATE_BOTTOM.MORE] = OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE
    }

   // The loop only ever sets ENABLE and never turns a button back off. One item reaching the else
   // branch therefore enables MOVE and DELETE for the whole selection.
   for (fileItem in selectFileItems) {
       val hsFileItem = fileItem.getFileItem()
       // An item matching any listed file_attr or double_backup_status value enables only COPY and
       // DOWNLOAD. For example, selecting one item with file_attr 9 plus one with file_attr 0 and
       // status 0 enables COPY, DOWNLOAD, MOVE and DELETE.
       if (hsFileItem.file_attr == 9
           || hsFileItem.file_attr == 10
           || hsFileItem.file_attr == 7
           || hsFileItem.double_backup_status == 3
           || hsFileItem.double_backup_status == 2
           || hsFileItem.double_backup_status == 7
           || hsFileItem.double_backup_status == 6
           || hsFileItem.file_attr == 6
           || hsFileItem.file_attr == 14
           || hsFileItem.file_attr == 20
           || hsFileItem.file_attr == 21
       ) {
           result.put(OperateBean.OPERATE_BOTTOM.COPY,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)
           result.put(OperateBean.OPERATE_BOTTOM.DOWNLOAD,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)
       }else {
           result.put(OperateBean.OPERATE_BOTTOM.MOVE,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)
           result.put(OperateBean.OPERATE_BOTTOM.DELETE,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)

           result.put(OperateBean.OPERATE_BOTTOM.COPY,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)
           result.put(OperateBean.OPERATE_BOTTOM.DOWNLOAD,OperateBean.OPERATE_BOTTOM_VISIBLE.ENABLE)
       }
    }
    return operateBean
}

/**
 * 获取一个多个文件多选操作选项
 */
fun moreFileMultiOperateOnclick(fileItemForOperationList: List<HSFileItemForOperation>): Array<String> {
        // The integer from judgeFileType picks the label set. Codes 2 and 3 give identical arrays,
        // and any code other than 1, 2, 3 or 6 gives only the cancel label.
        val judgeFileType = judgeFileType(fileItemForOperationList)
        var arrays: Array<String> = when (judgeFileType) {
            1 -> {
                arrayOf(
                    getString(R.string.shared),
                    getString(R.string.add_to_album),
                    getString(R.string.cancel)
                )
            }
            2 -> {
                arrayOf(
                    getString(R.string.add_to_baby_album),
                    getString(R.string.cancel)
                )
            }
            3 -> {
                arrayOf(
                    getString(R.string.add_to_baby_album),
                    getString(R.string.cancel)
                )
            }
            6 -> {
                arrayOf(
                    getString(R.string.shared),
                    getString(R.string.add_to_baby_album),
                    getString(R.string.cancel)
                )
            }
            else -> {
                //其他
                arrayOf(getString(R.string.cancel))
            }
        }
        // The chosen array may be replaced wholesale by the special-case rules, which look only at
        // the first selected item.
        arrays = manageMoreFileSpecial(fileItemForOperationList, arrays)
        return arrays
}

/**
 * 一些特殊情况
 */
fun manageMoreFileSpecial(
    fileItemForOperationList: List<HSFileItemForOperation>,
    text: Array<String>
): Array<String> {
    var arrays = text
    // Only the first element is inspected, and it is read without a size check, so an empty list
    // throws IndexOutOfBoundsException here.
    val fileItemSpecial = fileItemForOperationList[0].fileItem
    // With more than one item selected, a first item that is a directory whose path contains
    // "Users" and whose file_attr is 9, 10 or 7 reduces the menu to cancel only. With a single
    // item, the same conditions give view details plus cancel.
    if (fileItemForOperationList.size > 1) {
        if (fileItemSpecial.isDirectory) {
            val f_path = fileItemSpecial.filePath
            // contains is a case-sensitive substring test, so "Users" anywhere in the path
            // matches, not just as a whole path segment.
            if (f_path.contains("Users")) {
                if (fileItemSpecial.file_attr == 9) {
                    //如果是多个文件多选操作（进入按钮无）
                    arrays = arrayOf(
                        getString(R.string.cancel)
                    )
                } else if (fileItemSpecial.file_attr == 10) {
                    arrays = arrayOf(
                        getString(R.string.cancel)
                    )
                }
            }
        }
        // This block runs after the previous one rather than as an alternative. Because file_attr
        // holds one value, at most one of the two blocks changes arrays.
        if (fileItemSpecial.isDirectory) {
            val f_path = fileItemSpecial.filePath
            if (f_path.contains("Users")) {
                if (fileItemSpecial.file_attr == 7) {
                    arrays = arrayOf(
                        getString(R.string.cancel)
                    )
                }
            }
        }
    } else {
        if (fileItemSpecial.isDirectory) {
            val f_path = fileItemSpecial.filePath
            if (f_path.contains("Users")) {
                if (fileItemSpecial.file_attr == 9) {
                    //如果只选择一个文件，弹出查看详情
                    arrays = arrayOf(
                        getString(R.string.view_details), getString(R.string.cancel)
                    )
                } else if (fileItemSpecial.file_attr == 10) {
                    arrays = arrayOf(
                        getString(R.string.view_details), getString(R.string.cancel)
                    )
                }
            }

        }
        if (fileItemSpecial.isDirectory) {
            val f_path = fileItemSpecial.filePath
            if (f_path.contains("Users")) {
                if (fileItemSpecial.file_attr == 7) {
                    arrays = arrayOf(
                        getString(R.string.view_details), getString(R.string.cancel)
                    )
                }
            }
        }
    }
    // When no special case applies, the incoming array instance is returned unchanged.
    return arrays
}

/**
 * 获取单个文件独有的多项操作选项
 *
 */
fun getOneFileLimit(fileItemForOperationList: List<HSFileItemForOperation>?): Array<String> {
    // A null or empty list returns an empty array, without even a cancel label, and none of the
    // post-processing below runs.
    var arrays = arrayOf<String>()
    if (fileItemForOperationList == null || fileItemForOperationList.isEmpty()) {
        return arrays
    }
    // Only the first selected item drives every decision in this function.
    val fileItem=fileItemForOperationList[ 0].fileItem
    val f_path = fileItem.filePath

    val file_attr = fileItem.file_attr
    // A non-writeable item starts with cancel only, but the steps after the branches still run.
    // For a non-writeable directory outside "Users" with shortcut == 1, the result is cancel
    // shortcut, view details, cancel.
    if (!fileItem.isWriteable) {
        arrays = arrayOf(getString(R.string.cancel))
    } else if (SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) as Boolean && fileItem.isDirectory && isRootPath(fileItem)) {
        //如果是双盘 并且目录是根目录
        when (fileItem.double_backup_status) {
            // This branch is reached for a writeable directory at a disk root when the stored
            // double-disk preference (default false) is true. Here double_backup_status picks the
            // protection label. Status 0 offers protect-open, and file_attr 6 gets only view
            // details and cancel. Attributes outside the listed ones also get rename.
            0 -> {
                arrays =
                    if (file_attr == 3 || file_attr == 11) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 5) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 12
                        || file_attr == 20
                        || file_attr == 21
                    ) {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 6) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(
                            getString(R.string.protect_file_open),
                            getString(R.string.view_details),
                            getString(R.string.rename), getString(R.string.cancel)
                        )
                    }
            }
            // Statuses 3 and 7 both offer restore instead of open or close, whatever the
            // file_attr.
            3 -> {
                arrays = arrayOf(
                    getString(R.string.protect_file_restore),
                    getString(R.string.view_details), getString(R.string.cancel)
                )
            }

            // Statuses 1 and 5 use identical tables offering protect-close. Compared with status
            // 0, file_attr 1 also joins the group without rename.
            1 -> {
                arrays =
                    if (file_attr == 3 || file_attr == 11) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 5) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 12
                        || file_attr == 20
                        || file_attr == 21
                    ) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 1) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 6) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    }
            }
            5 -> {
                arrays =
                    if (file_attr == 3 || file_attr == 11) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 5) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 12
                        || file_attr == 20
                        || file_attr == 21
                    ) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 1) {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.cancel)
                        )
                    } else if (file_attr == 6) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(
                            getString(R.string.protect_file_close),
                            getString(R.string.view_details), getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    }
            }
            // Both branches yield the same array, so status 6 always gives view details and
            // cancel.
            6 -> {
                arrays =
                    if (file_attr == 6) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    }
            }
            7 -> {
                arrays = arrayOf(
                    getString(R.string.protect_file_restore),
                    getString(R.string.view_details), getString(R.string.cancel)
                )
            }
            // A status matching none of these cases leaves arrays empty at this point. If no later
            // rule replaces it, the post-processing turns it into just view details, with no
            // cancel label.
            2 -> {
                arrays = arrayOf(getString(R.string.view_details), getString(R.string.cancel))
            }
        }
    } else if (SharedPreferencesUtil.getH100Param(HSApplication.getInstance(), "H100ProtectIsDoubleDisk", false) as Boolean && fileItem.isDirectory && !isRootPath(
            fileItem
        )
    ) {
        //如果是双盘 并且目录是子目录
        when (fileItem.double_backup_status) {
            // This branch covers writeable subdirectories when the double-disk preference is on.
            // Since the item is a directory here, the !isDirectory tests and the non-directory
            // arms below never match.
            0 ->
                arrays = if (fileItem.isDirectory && file_attr == 1) {
                    arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    )
                } else if (!fileItem.isDirectory && !TextUtils.isEmpty(fileItem.extraName) && "qsv" == fileItem.extraName
                        .lowercase(
                            Locale.getDefault()
                        )
                ) {
                    // The extension is lower-cased with the default locale before comparison, so
                    // "QSV" and "qsv" both reduce the menu to cancel.
                    arrayOf(getString(R.string.cancel))
                } else if (file_attr == 6) {
                    if (fileItem.isDirectory) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(getString(R.string.cancel))
                    }
                } else if (file_attr != 20 && file_attr != 21) {
                    if (fileItem.isDirectory) {
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    } else {
                        arrayOf(
                            getString(R.string.shared),
                            getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    }
                } else {
                    arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    )
                }

            1, 5 -> arrays =
                if (fileItem.isDirectory && file_attr == 5) {
                    arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.cancel)
                    )
                } else if (fileItem.isDirectory && file_attr == 12 || file_attr == 20 || file_attr == 21) {
                    arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                } else if (fileItem.isDirectory && file_attr == 1) {
                    arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                } else if (!fileItem.isDirectory && !TextUtils.isEmpty(fileItem.extraName) && "qsv" == fileItem
                        .extraName.lowercase(Locale.getDefault())
                ) {
                    arrayOf(getString(R.string.cancel))
                } else if (file_attr == 6) {
                    if (fileItem.isDirectory) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(getString(R.string.cancel))
                    }
                } else {
                    if (fileItem.isDirectory) {
                        arrayOf(
                            getString(R.string.view_details),
                            getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    } else {
                        arrayOf(
                            getString(R.string.shared),
                            getString(R.string.rename),
                            getString(R.string.cancel)
                        )
                    }
                }

            // Statuses 3, 2, 6 and 7 all reduce a directory to view details and cancel.
            3 ->
                arrays = if (fileItem.isDirectory) {
                    arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                } else {
                    arrayOf(getString(R.string.cancel))
                }

            2, 6, 7 ->
                arrays = if (fileItem.isDirectory) {
                    arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                } else {
                    arrayOf(getString(R.string.cancel))
                }
        }
    } else {
        // For all other writeable items, the choice depends on whether the path contains the
        // substring "disk_a" or "disk_b". Statuses outside 0 to 3 and 5 to 7 leave arrays empty,
        // as in the root branch.
        if (f_path.contains("disk_a") || f_path.contains("disk_b")) {
            when (fileItem.double_backup_status) {
                0, 1, 5 ->
                    arrays = if (fileItem.isDirectory && (file_attr == 3 || file_attr == 11)) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else if (fileItem.isDirectory && file_attr == 5) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else if (fileItem.isDirectory && file_attr == 12 || file_attr == 20 || file_attr == 21) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else if (fileItem.isDirectory && file_attr == 1) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else if (!fileItem.isDirectory && !TextUtils.isEmpty(fileItem.extraName) && "qsv" == fileItem.extraName
                            .lowercase(
                                Locale.getDefault()
                            )
                    ) {
                        arrayOf(getString(R.string.cancel))
                    } else if (file_attr == 6) {
                        if (fileItem.isDirectory) {
                            arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                        } else {
                            arrayOf(getString(R.string.cancel))
                        }
                    } else {
                        if (fileItem.isDirectory) {
                            arrayOf(
                                getString(R.string.view_details),
                                getString(R.string.rename), getString(R.string.cancel)
                            )
                        } else {
                            arrayOf(
                                getString(R.string.shared),
                                getString(R.string.rename), getString(R.string.cancel)
                            )
                        }
                    }

                3 ->
                    arrays = if (fileItem.isDirectory) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(getString(R.string.cancel))
                    }

                2, 6, 7 ->
                    arrays = if (fileItem.isDirectory) {
                        arrayOf(getString(R.string.view_details), getString(R.string.cancel))
                    } else {
                        arrayOf(getString(R.string.cancel))
                    }
            }
        } else {
            // For paths without the disk substrings, directories get rename unless file_attr is 6.
            // Files get share and rename unless they have the qsv extension or file_attr 6.
            if (fileItem.isDirectory) {
                if (file_attr == 6) {
                    arrays = arrayOf(
                        getString(R.string.view_details), getString(R.string.cancel)
                    )
                } else {
                    arrays = arrayOf(
                        getString(R.string.view_details),
                        getString(R.string.rename), getString(R.string.cancel)
                    )
                }
            } else {
                if (!TextUtils.isEmpty(fileItem.extraName) && "qsv" == (fileItem.extraName.lowercase(
                        Locale.getDefault()
                    ))
                ) {
                    arrays = arrayOf(getString(R.string.cancel))
                } else {
                    if (file_attr == 6) {
                        arrays = arrayOf(getString(R.string.cancel))
                    } else {
                        arrays = arrayOf(
                            getString(R.string.shared),
                            getString(R.string.rename), getString(R.string.cancel)
                        )
                    }
                }
            }
        }
    }
    //增加 图片重命名、增加到相册 //视频 重命名 增加宝宝
    if (fileItem.isWriteable) {
        // For writeable images and videos this overrides whatever the branches chose, protection
        // labels included. For example, an image under "disk_a" with status 3 goes from cancel
        // only to share, add to album, rename, cancel.
        if (HSTypeResource.get().isImageFile(fileItem.extraName)) {
            //照片
            arrays = arrayOf(
                getString(R.string.shared),
                getString(R.string.add_to_album),
                getString(R.string.rename),
                getString(R.string.cancel)
            )
        } else if (HSTypeResource.get().isVideoFile(fileItem.extraName)) {
            //视频
            arrays = if (fileItem.file_attr == 6) {
                // For a video, add-to-baby-album appears only when the repository flag
                // ismBabyAlbumInstalled is set. file_attr 6 drops rename in both variants.
                if (HSPluginsRepository.ismBabyAlbumInstalled) {
                    arrayOf(
                        getString(R.string.shared),
                        getString(R.string.add_to_baby_album),

                        getString(R.string.cancel)
                    )
                } else {
                    arrayOf(
                        getString(R.string.shared),
                        getString(R.string.cancel)
                    )
                }
            } else {
                if (HSPluginsRepository.ismBabyAlbumInstalled) {
                    arrayOf(
                        getString(R.string.shared),
                        getString(R.string.add_to_baby_album),
                        getString(R.string.rename),
                        getString(R.string.cancel)
                    )
                } else {
                    arrayOf(
                        getString(R.string.shared),
                        getString(R.string.rename),
                        getString(R.string.cancel)
                    )
                }
            }

        }
    } else {
        // A non-writeable item is forced back to cancel only, undoing nothing from the branches
        // since they were skipped for it.
        arrays = arrayOf(getString(R.string.cancel))
    }
    // A directory with file_attr 14 always ends up with view details and cancel, whatever was
    // chosen above.
    arrays = if (fileItem.file_attr == 14 && fileItem.isDirectory) {
        arrayOf(
            getString(R.string.view_details),
            getString(R.string.cancel)
        )
    } else {
        arrays
    }
    // The whole selection is passed here, so the multi-item "Users" rule can still reduce this
    // single-item menu to cancel only.
    arrays = manageMoreFileSpecial(fileItemForOperationList, arrays)



    // View details is prepended whenever it is missing, so every result from this point on
    // contains it, even one that was empty or cancel only.
    if (!arrays.contains(getString(R.string.view_details))) {
        val list :MutableList<String> = arrays.toMutableList();
        if (!list.contains(getString(R.string.view_details))) {
            list.add(0,getString(R.string.view_details))
        }
        arrays = list.toTypedArray();
    }


    //公共目录及 A/B 盘目录下去掉受保护的选项
    if (fileItem.getFilePath().startsWith(PathConstants.ROOT_PATH_PAUBLIC)
        || fileItem.getFilePath().startsWith(PathConstants.ROOT_PATH_NEW_A) || fileItem.getFilePath().startsWith(
            PathConstants.ROOT_PATH_NEW_B)
    ) {
        // Under the public root or the new A/B roots, the protect-open and protect-close labels
        // are removed by comparing label text. All other entries keep their order.
        var arrays2: MutableList<String> = mutableListOf<String>()
        for (string in arrays) {
            if (string != getString(R.string.protect_file_open) && string != getString(R.string.protect_file_close)) {
                arrays2.add(string)
            }
        }
        arrays = arrays2.toTypedArray()
    }

    //在查看详情前面添加快捷方式选项
    val list :MutableList<String> = arrays.toMutableList();
    // The shortcut label is inserted just before view details, so a menu of view details, rename,
    // cancel becomes shortcut, view details, rename, cancel. When view details is absent, the
    // label goes first.
    var index=arrays.indexOf(getString(R.string.view_details))
    if (index< 0) {
        index = 0
    }
    // shortcut == 1 adds the cancel-shortcut label. For any other value, the set-shortcut label is
    // added only when canSetShortcut holds, so at most one shortcut entry is inserted.
    if (fileItem.shortcut==1) {
        list.add(index,getString(R.string.cancel_shortcut))
    } else {
        if (fileItem.canSetShortcut()) {
            list.add(index,getString(R.string.shortcut_guide_step_2))
        }
    }

    return list.toTypedArray()
}


  /**
   * True only for a non-mirror directory with a non-empty path that starts with the new A root,
   * the new B root or the user root constant. The prefix test is a plain string startsWith.
   */
  fun HSFileItem.canSetShortcut(): Boolean {
        return !this.isMirror()  && !TextUtils.isEmpty(
            filePath
        ) && isDirectory() && (filePath.startsWith(
            PathConstants.ROOT_PATH_NEW_A
        ) || filePath.startsWith(
            PathConstants.ROOT_PATH_NEW_B
        ) ||  filePath.startsWith(
            PathConstants.INTEL_ROOT_PATH_USER
        ))
    }
