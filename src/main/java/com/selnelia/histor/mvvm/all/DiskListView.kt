/*
 * Shows a full-width drop-down popup under the anchor view that lists disks and reports the user's
 * choice through callbacks. Data flows through the private diskList LiveData: show and refresh set
 * it, and the observer registered in init against the activity's lifecycle pushes it into the
 * adapter, keeping only mounted disks when canFormat is false. Tapping a usable row calls onClick,
 * stores the disk as selectDisk and animates the popup out, while the row's child views route to
 * logoutOnClick or formatOnClick. upArrow receives true when the popup opens and false when it
 * closes.
 */
package com.selnelia.histor.mvvm.all

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnelia.histor.R
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.mvvm.base.getString
import com.selnelia.histor.ui.view.SupportPopupWindow
import com.selnelia.histor.utils.UmAppUtil

class DiskListView(private val activity: FragmentActivity, private val anchor: View, private val canFormat: Boolean) {
    var formatOnClick: ((HSH100DiskList.DiskListBean) -> Unit)? = null
    var logoutOnClick: ((HSH100DiskList.DiskListBean) -> Unit)? = null
    var onClick: ((HSH100DiskList.DiskListBean, Boolean) -> Unit)? = null
    var upArrow: ((Boolean) -> Unit)? = null
    private val view = LayoutInflater.from(activity).inflate(R.layout.disk_list, null)
    private val diskList = MutableLiveData<HSH100DiskList>()
    private val popupWindow = SupportPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) //创建PopupWindow对象，指定宽度和高度
    private lateinit var adapter: DiskListAdapter
    /**
     * Selection handed in by show; it is copied to the adapter each time the observer delivers a
     * list.
     */
    private var selectDisk: HSH100DiskList.DiskListBean? = null

    fun isShow() = popupWindow.isShowing

    fun show(selectDisk: HSH100DiskList.DiskListBean?) {
        this.selectDisk = selectDisk
        // When the popup is already showing, only the stored selection changes: the list is not
        // reloaded and no animation runs.
        if (!isShow()) {
            // Reloads from the application-wide list; assigning the value triggers the observer,
            // which rebuilds the rows and applies the new selection.
            diskList.value = HSApplication.getInstance().diskList
            popupWindow.showAsDropDown(anchor)//设置PopupWindow显示的位置，参照view控件来设置
            val animation = AnimationUtils.loadAnimation(activity, R.anim.device_tanslate_in)
            view.startAnimation(animation)
            upArrow?.invoke(true)
        }
    }

    fun refresh(data: HSH100DiskList) {
        diskList.value = data
    }

    fun refreshSelect(disk: HSH100DiskList.DiskListBean?) {
        adapter.selectDisk = disk
        adapter.notifyDataSetChanged()
    }

    fun dismiss() {
        // The popup is removed only in onAnimationEnd, so it stays on screen while the slide-out
        // plays.
        val objectAnimator = AnimationUtils.loadAnimation(activity, R.anim.device_translate_out)
        objectAnimator.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                popupWindow.dismiss()
            }

            override fun onAnimationStart(animation: Animation?) {

            }
        })
        view.startAnimation(objectAnimator)
        upArrow?.invoke(false)
    }

    fun dismissNoAnim() {
        // Closes at once without the slide-out, and does nothing when the popup is already hidden.
        if (isShow()) {
            popupWindow.dismiss()
            upArrow?.invoke(false)
        }
    }

    init {
        popupWindow.isTouchable = true //设置PopupWindow可触摸
        popupWindow.setBackgroundDrawable(ColorDrawable()) //设置非null的背景
        popupWindow.setOnDismissListener {
            upArrow?.invoke(false)
        }
        // At construction the LiveData has no value yet, so the adapter starts with an empty list
        // and gets real rows from the observer.
        val diskList = this.diskList.value?.disk_list ?: ArrayList(0)
        adapter = DiskListAdapter(diskList, canFormat)
        view.findViewById<RecyclerView>(R.id.listView).apply {
            adapter = this@DiskListView.adapter
            layoutManager = LinearLayoutManager(activity)
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.button -> {
                    // One button serves two actions, chosen by its current label: if it reads the
                    // safe-withdrawing string the disk is ejected through logoutOnClick, otherwise
                    // formatOnClick runs.
                    if ((view as TextView).text == getString(R.string.safe_withdrawing)) {
                        (this.adapter.getItem(position) as HSH100DiskList.DiskListBean?)?.let { logoutOnClick?.invoke(it) }
                    } else {
                        (this.adapter.getItem(position) as HSH100DiskList.DiskListBean?)?.let { formatOnClick?.invoke(it) }
                    }
                }

                R.id.point -> (this.adapter.getItem(position) as HSH100DiskList.DiskListBean?)?.let { logoutOnClick?.invoke(it) }
            }
        }
        setObserver()
        setListener()
    }

    private fun setListener() {
        // Tapping the black area outside the list closes the popup with the animation.
        view.findViewById<LinearLayout>(R.id.black).setOnClickListener { dismiss() }
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = try {
                this.adapter.getItem(position) as HSH100DiskList.DiskListBean?
            } catch (e: Exception) {
                null
            }
            bean?.let {
                if ("share" == it.disk_type) {
                    UmAppUtil.onUserClick("share_space")
                }
                // Only mounted or read-only disks are selectable, and they also need nonzero total
                // space unless they are share disks; for example, a mounted share disk with
                // total_space 0 is accepted, while a mounted non-share disk with 0 is ignored and
                // the popup stays open.
                if ((com.selnelia.histor.constants.Constants.DISK_STATUS_MOUNTED == it.status
                                || com.selnelia.histor.constants.Constants.DISK_STATUS_ONLY_READ == it.status)
                        && (it.total_space != 0.toLong() || "share" == it.disk_type)) {
                    onClick?.invoke(it, false)
                    selectDisk = it
                    dismiss()
                }
            }
        }
    }

    private fun setObserver() {
        diskList.observe(activity, Observer {
            if (it == null) {
                return@Observer
            }
            // An empty list closes the popup at once; a null disk_list gives a null size, so this
            // check does not fire for it.
            if (it.disk_list?.size == 0) {
                dismissNoAnim()
            }
            if (canFormat) {
                adapter.setNewData(it.disk_list)
            } else {
                // Without format rights, any disk whose status is not mounted, read-only ones
                // included, is left out of the rows.
                adapter.setNewData(ArrayList<HSH100DiskList.DiskListBean>().apply {
                    it.disk_list?.forEach { d ->
                        if (com.selnelia.histor.constants.Constants.DISK_STATUS_MOUNTED == d.status) {
                            add(d)
                        }
                    }
                })
            }
            adapter.selectDisk = selectDisk

        })
    }
}
