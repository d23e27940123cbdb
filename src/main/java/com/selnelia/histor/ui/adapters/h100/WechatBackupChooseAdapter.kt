/*
 * Each backup-type entry becomes one row with a switch and a label. The switch's checked state
 * comes from the item's status, and the label is a localized string picked by the entry's type.
 * The switch is registered as a child click target, so taps reach the hosting screen through the
 * adapter's item-child click listener.
 */
package com.selnelia.histor.ui.adapters.h100

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selnelia.histor.R
import com.selnelia.histor.backup.bean.WechatBackupBean

class WechatBackupChooseAdapter : BaseQuickAdapter<WechatBackupBean.WechatBackupType,BaseViewHolder> {
    constructor(layoutResId: Int, data: List<WechatBackupBean.WechatBackupType>?) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder, item: WechatBackupBean.WechatBackupType) {
        helper.setChecked(R.id.switch_wechat_type,item.wechatTypeStatus)
        when(item.wechatBackupType){
            WechatBackupBean.BackupType.IMG -> helper.setText(R.id.backup_type,R.string.img)
            WechatBackupBean.BackupType.VIDEO -> helper.setText(R.id.backup_type,R.string.video)
            WechatBackupBean.BackupType.MUS -> helper.setText(R.id.backup_type,R.string.music)
            WechatBackupBean.BackupType.DOC -> helper.setText(R.id.backup_type,R.string.doc)
            WechatBackupBean.BackupType.OTHER -> helper.setText(R.id.backup_type,R.string.other)
        }
        // convert never writes back to wechatTypeStatus, so the click listener must update the
        // item and refresh the row, or the switch reverts on the next bind.
        helper.addOnClickListener(R.id.switch_wechat_type)
    }
}
