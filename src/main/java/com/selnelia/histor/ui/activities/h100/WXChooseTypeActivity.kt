/*
 * Lets the user switch WeChat backup types on or off and starts a backup on leaving if anything
 * changed. init loads the backup bean from WechatBackupUtil and hands its type list to the
 * adapter. Each switch tap flips one entry's status, stamps it with the time, and saves the whole
 * bean. Both exits, the top-bar left button and the back key, check the checked flag before
 * starting WechatBackupDataManager's backup and then finish.
 */
package com.selnelia.histor.ui.activities.h100

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.selnelia.histor.R
import com.selnelia.histor.backup.WechatBackupDataManager
import com.selnelia.histor.backup.bean.WechatBackupBean
import com.selnelia.histor.backup.bean.WechatBackupUtil
import com.selnelia.histor.ui.adapters.h100.WechatBackupChooseAdapter
import com.selnelia.histor.ui.core.base.BaseActivity

import kotlinx.android.synthetic.main.activity_backup_album.*

class WXChooseTypeActivity : BaseActivity() {

    private lateinit var wechatAdapter: WechatBackupChooseAdapter
    // Loaded once in init; the click handler reads and saves this same instance.
    private var wechatBackupBean: WechatBackupBean? = null

    // Set by any toggle and never cleared, so switching a type on and back off still starts a
    // backup on exit.
    private var checked=false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_album)
        init()
    }

    private fun init() {
        initBaseActivity()
        setCenterTitle(getString(R.string.wechat_choose_type))
        wechatBackupBean = WechatBackupUtil.initBackupBean()

        val tv=findViewById<TextView>(R.id.wechat_tip)
        tv.visibility=View.VISIBLE

        setLeftBtn(R.mipmap.back, 0)

        recycler_view.layoutManager = LinearLayoutManager(this)
        wechatAdapter = WechatBackupChooseAdapter(R.layout.wechat_choose_type_item, wechatBackupBean!!.wechatTypeList)
        wechatAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.switch_wechat_type -> {
                        //当前类型状态变为反状态
                        wechatBackupBean!!.wechatTypeList[position].wechatTypeStatus = !wechatBackupBean!!.wechatTypeList[position].wechatTypeStatus
                        // currentTimeMillis()/1000 is wall-clock time in seconds since the epoch.
                        wechatBackupBean!!.wechatTypeList[position].wechatBackupTime = System.currentTimeMillis() / 1000

                        // The bean is saved after every toggle, so the stored state matches the
                        // switches even if the backup never starts.
                        WechatBackupUtil.saveBackupBean(wechatBackupBean!!)
                        checked=true
                    }
                }
            }
        }
        recycler_view.adapter = wechatAdapter
    }

    override fun onTopBarClickLeft() {
        super.onTopBarClickLeft()
        if (checked)WechatBackupDataManager.getInstance().startWechatBackup()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (checked)WechatBackupDataManager.getInstance().startWechatBackup()
            finish()
            // Returning true consumes the back key, so the default back handling does not also
            // run; finish closes the screen.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


}
