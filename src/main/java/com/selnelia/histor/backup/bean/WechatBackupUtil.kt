/*
 * initBackupBean loads and parses the stored JSON and falls back to defaults. saveBackupBean reads
 * the stored mobile flag first, writes the new bean, then compares the two. Listeners added
 * through addListSwitch stay in a static list for the life of the process.
 */
package com.selnelia.histor.backup.bean

import com.google.gson.Gson
import com.selnelia.histor.R
import com.selnelia.histor.backup.WifiSwitchInf
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.utils.SharedPreferencesUtil
import com.selnelia.histor.utils.ToolUtils

/**
 * Keeps the WeChat backup settings (on/off, mobile data, chosen types) as JSON under
 * "wechat_backup_key" in the contact store, and tells the registered listeners when backing up
 * over mobile data is switched off while the phone is on mobile data.
 */
object WechatBackupUtil {
    private const val KEY = "wechat_backup_key"
    /**
     * equals refuses duplicates, and no code here removes a listener.
     */
    private val switchList = ArrayList<WifiSwitchInf>()

    fun addListSwitch(listener: WifiSwitchInf) {
        if (!switchList.contains(listener)) switchList.add(listener)
    }

    /** Resets the settings to their first-use values (backup off, all types chosen). */
    fun initFirst() {
        saveBackupBean(defaultBean())
    }

    fun initBackupBean(): WechatBackupBean {
        val json = SharedPreferencesUtil.getH100ContactParam(HSApplication.getContext(), KEY, "") as String
        var bean: WechatBackupBean? = null
        if (json.isNotEmpty()) {
            // Malformed JSON is treated like having no settings at all.
            bean = try {
                Gson().fromJson(json, WechatBackupBean::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // A bean without a type list is replaced whole, so its flags are lost as well.
        if (bean == null || bean.wechatTypeList == null) bean = defaultBean()
        bean.wechatTypeShow = typeShow(bean)
        return bean
    }

    fun saveBackupBean(bean: WechatBackupBean) {
        // Read before writing, so the test below compares against what was stored, not against the
        // bean passed in.
        val oldMobile = initBackupBean().wechatMobileStatus
        bean.wechatTypeShow = typeShow(bean)
        SharedPreferencesUtil.setH100ContactParam(HSApplication.getContext(), KEY, Gson().toJson(bean))
        // Example: stored mobile true, new value false and the phone on mobile data, so every
        // listener gets openOnlyWifi(false); any other combination calls none.
        if (oldMobile && !bean.wechatMobileStatus && ToolUtils.isMoblieNetwork(HSApplication.getContext())) {
            // Loops over a copy so a listener may register others during the call.
            for (listener in ArrayList(switchList)) listener.openOnlyWifi(false)
        }
    }

    private fun defaultBean(): WechatBackupBean {
        val bean = WechatBackupBean()
        val types = ArrayList<WechatBackupBean.WechatBackupType>()
        for ((i, type) in WechatBackupBean.BackupType.values().withIndex()) {
            types.add(WechatBackupBean.WechatBackupType(type, true, i.toLong()))
        }
        bean.wechatTypeList = types
        return bean
    }

    private fun typeShow(bean: WechatBackupBean): String {
        val context = HSApplication.getContext()
        // Keeps only enabled types, joined with "、": with IMG and DOC on, the two strings appear
        // with the separator between them; with none on, the result is an empty string.
        return bean.wechatTypeList.filter { it.wechatTypeStatus }.joinToString("、") {
            context.getString(
                when (it.wechatBackupType) {
                    WechatBackupBean.BackupType.IMG -> R.string.img
                    WechatBackupBean.BackupType.VIDEO -> R.string.video
                    WechatBackupBean.BackupType.MUS -> R.string.music
                    WechatBackupBean.BackupType.DOC -> R.string.doc
                    else -> R.string.other
                }
            )
        }
    }
}
