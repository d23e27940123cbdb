/*
 * Binds a list of disk beans to card rows through BaseQuickAdapter, with all per-row logic in
 * convert. For each row, convert picks an icon and type label from disk_type, shows capacity or a
 * fallback text, shows status and standby markers, and decides whether format controls appear. The
 * shared selectDisk field drives the row highlight, and canFormat gates the format controls for
 * the whole list. Taps on the format button and the point view reach the owner through the
 * adapter's child-click listener.
 */
package com.selnelia.histor.mvvm.all

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selnelia.histor.R
import com.selnelia.histor.bean.h100.HSH100DiskList.DiskListBean
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo
import com.selnelia.histor.utils.HSFileUtil
import com.selnelia.histor.utils.StringDeviceUitl
import com.selnelia.histor.utils.StringUtil
import kotlin.math.roundToInt

class DiskListAdapter(data: List<DiskListBean>, private val canFormat: Boolean) :
    BaseQuickAdapter<DiskListBean, BaseViewHolder>(R.layout.disk_list_card_item, data) {
    /**
     * A row is highlighted when its disk_path and disk_uuid equal this bean's, so a freshly loaded
     * bean for the same disk still matches after refresh.
     */
    var selectDisk: DiskListBean? = null

    /**
     * Rows are recycled, so each branch below sets visibility explicitly. In BaseQuickAdapter,
     * setGone(id, true) shows the view and false sets it GONE.
     */
    protected override fun convert(helper: BaseViewHolder, item: DiskListBean) {
        helper.getView<View>(R.id.rl).isSelected =
            item.disk_path == selectDisk?.disk_path && item.disk_uuid == selectDisk?.disk_uuid
        helper.setText(
            R.id.tvName,
            StringUtil.getAllDiskName(item, StringUtil.DISK_NAME_TYPE.CUSTOM)
        )
        // Types not listed below keep this default disk icon.
        var icon = R.drawable.disk_list_disk
        when (item.disk_type) {
            "disk_a" -> icon = R.drawable.disk_list_disk
            "disk_b" -> icon = R.drawable.disk_list_disk
            "sd" -> icon = R.drawable.disk_list_sd
            "udisk_a" -> icon = R.drawable.disk_list_usb
            "udisk_b" -> icon = R.drawable.disk_list_type_c
            "share" -> icon = R.drawable.disk_list_share
        }
        helper.setImageDrawable(
            R.id.iv,
            HSApplication.getContext().resources.getDrawable(icon)
        )
        // Share volumes show the "all users" text in place of capacity, with the size text and
        // progress bar hidden.
        if (item.disk_type == "share") {  //共享卷是不展示容量的
            helper.setGone(R.id.tvCapDetail, true)
            helper.setText(R.id.tvCapDetail, R.string.all_user_see)
            helper.setGone(R.id.tvCap, false)
            helper.setGone(R.id.progress, false)
        } else if (item.total_space != 0L) {
            helper.setGone(R.id.tvCapDetail, false)
            helper.setGone(R.id.tvCap, true)
            helper.setGone(R.id.progress, true)
            helper.setProgress(
                R.id.progress,
                (item.used.toDouble() / item.total_space * 100).roundToInt()
            )
            helper.setText(
                R.id.tvCap,
                HSFileUtil.formatFromSize(item.used) + "/" + HSFileUtil.formatFromSize(
                    item.total_space
                )
            )
        } else { //总容量 异常
            helper.setGone(R.id.tvCapDetail, true)
            helper.setText(R.id.tvCapDetail, R.string.fail_recognized)
            helper.setGone(R.id.tvCap, false)
            helper.setGone(R.id.progress, false)
        }
        // Internal disk labels are hidden on H90 and H101 devices and shown as disk 1 or disk 2 on
        // other devices.
        if (item.disk_type == "disk_a") {
            if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                helper.setGone(R.id.tvDiskType, false)
            } else {
                helper.setGone(R.id.tvDiskType, true)
                helper.setText(R.id.tvDiskType, R.string.disk1)
            }
        } else if (item.disk_type == "disk_b") {
            helper.setGone(R.id.tvDiskType, true)
            if (StringDeviceUitl.isH90Device() || StringDeviceUitl.isH101Device()) {
                helper.setGone(R.id.tvDiskType, false)
            } else {
                helper.setGone(R.id.tvDiskType, true)
                helper.setText(R.id.tvDiskType, R.string.disk2)
            }
        } else if (item.disk_type == "sd") {
            helper.setGone(R.id.tvDiskType, true)
            helper.setText(R.id.tvDiskType, R.string.sd_card)
        } else if (item.disk_type == "udisk_a") {
            helper.setGone(R.id.tvDiskType, true)
            helper.setText(R.id.tvDiskType, R.string.usb_2)
        } else if (item.disk_type == "udisk_b") {
            helper.setGone(R.id.tvDiskType, true)
            helper.setText(R.id.tvDiskType, R.string.usb_3)
        } else {
            helper.setGone(R.id.tvDiskType, false)
        }
        if (item.status == Constants.DISK_STATUS_ONLY_READ) {
            helper.setGone(R.id.tvReadOnly, true)
        } else {
            helper.setGone(R.id.tvReadOnly, false)
        }
        // A standby value of 1 shows the ivLogin marker.
        if (item.if_standby == 1) helper.setGone(R.id.ivLogin, true) else helper.setGone(
            R.id.ivLogin,
            false
        )
        if (canFormat) {
            val devicesBean: HSDeviceBean = HSDeviceInfo.getCurrentDevice()
            // The format area is shown only when the current user name is "admin" or empty.
            if ("admin" == devicesBean.userName || "" == devicesBean.userName) {
                helper.setGone(R.id.ll_format_disk, true)
            } else {
                helper.setGone(R.id.ll_format_disk, false)
            }
            // The format button is offered only for read-only or unmounted disks.
            if (item.status == Constants.DISK_STATUS_ONLY_READ ||
                item.status == Constants.DISK_STATUS_UMUOUNT
            ) {
                helper.setGone(R.id.button, true) //可以格式化
                helper.setText(R.id.button, R.string.format)
            } else {
                helper.setGone(R.id.button, false)
            }
            // The point view appears only for external disks that are currently mounted.
            if (item.external_disk == 1 && item.status == Constants.DISK_STATUS_MOUNTED) {
                helper.setGone(R.id.point, true)
            } else {
                helper.setGone(R.id.point, false)
            }
        } else {
            // When formatting is not allowed, both clickable controls are hidden, but
            // ll_format_disk keeps whatever visibility it last had.
            helper.setGone(R.id.button, false)
            helper.setGone(R.id.point, false)
        }
        // Only the unmounting, in-use and formatting states show a status text; every other state
        // hides it.
        val status = item.status
        if (status == Constants.DISK_STATUS_UMOUNTING) {
            helper.setGone(R.id.tvStatus, true)
            helper.setText(R.id.tvStatus, R.string.umounting)
        } else if (status == Constants.DISK_STATUS_USING) {
            helper.setGone(R.id.tvStatus, true)
            helper.setText(R.id.tvStatus, R.string.onnected_computers)
        } else if (status == Constants.DISK_STATUS_FORMATING) {
            helper.setGone(R.id.tvStatus, true)
            helper.setText(R.id.tvStatus, R.string.formatting)
        } else {
            helper.setGone(R.id.tvStatus, false)
        }
        // These registrations send taps to the adapter's OnItemChildClickListener, which receives
        // the view id and row position.
        helper.addOnClickListener(R.id.button) //格式化硬盘
        helper.addOnClickListener(R.id.point)
    }

    /**
     * Replaces the whole list; selectDisk is left unchanged, so the highlight stays on a disk that
     * is still present.
     */
    fun refresh(data: List<DiskListBean>) {
        setNewData(data)
    }

}
