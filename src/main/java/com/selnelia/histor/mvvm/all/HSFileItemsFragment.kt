package com.selnelia.histor.mvvm.all

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnelia.histor.R
import com.selnelia.histor.bean.HSFileItemForOperation
import com.selnelia.histor.bean.h100.HSH100DiskList
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.filesmodel.HSApplication
import com.selnelia.histor.h100.FileCache.HSFileCacheManager
import com.selnelia.histor.main2.IBackPress
import com.selnelia.histor.mvvm.base.BaseFragment
import com.selnelia.histor.mvvm.base.RefreshListener
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager
import com.selnelia.histor.ui.adapters.h100.HSFileListAdapter
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.ui.view.HSDocDownloadDialog
import com.selnelia.histor.ui.view.RenameDialog
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout
import com.selnelia.histor.ui.view.UploadSpringPop.PopMenu
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller
import com.selnelia.histor.utils.ToastUtil

/**
 * The files tab: lists one folder of a device disk through FileItemsViewModel, with the disk
 * chooser, the path bar, pull to refresh and back navigation.
 */
class HSFileItemsFragment : BaseFragment<FileItemsViewModel>(), IBackPress {

    enum class Mode { DEFAULT, SHORTCUT }

    lateinit var adapter: HSFileListAdapter
    var diskListView: DiskListView? = null
    var docDownloadDialog: HSDocDownloadDialog? = null
    var restoreDialog: CustomDialog.Builder? = null
    private var uploadMenu: PopMenu? = null

    override fun vmClass() = FileItemsViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_file_items, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.mode = arguments?.getSerializable(MODE) as? Mode ?: Mode.DEFAULT
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        view.findViewById<VerticalRecyclerViewFastScroller>(R.id.fast_scroller)
        adapter = HSFileListAdapter(activity, viewModel.fileItems, false)
        adapter.setClickListener(FileItemClickListener(this))
        adapter.setLongClickListener { v ->
            var pos = recyclerView.getChildAdapterPosition(v)
            if (adapter.haveHeaderView()) pos--
            if (pos >= 0) {
                viewModel.isEdit.value = true
                viewModel.changeSelect(pos)
            }
            true
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        val swipe = view.findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val header = LayoutInflater.from(swipe.context).inflate(R.layout.layout_swipe_refresh_header, null)
        val tv = header.findViewById<TextView>(R.id.refresh_status_text)
        val img = header.findViewById<ImageView>(R.id.refresh_status_iv)
        tv.setText(R.string.pull_to_refresh)
        img.setImageResource(R.mipmap.refresh_down)
        swipe.setHeaderView(header)
        swipe.setOnPullRefreshListener(RefreshListener(tv, img) { reload() })

        view.findViewById<TextView>(R.id.back).setOnClickListener { onBackPress() }
        view.findViewById<TextView>(R.id.title)
        view.findViewById<LinearLayout>(R.id.llOp)
        view.findViewById<LinearLayout>(R.id.llRight)
        view.findViewById<RelativeLayout>(R.id.rlDiskName).setOnClickListener { showDiskList() }
        view.findViewById<RelativeLayout>(R.id.header)
        view.findViewById<RelativeLayout>(R.id.load_data_tips_layout)
        view.findViewById<RelativeLayout>(R.id.load_layout)
        view.findViewById<ImageView>(R.id.load_img)
        view.findViewById<ImageView>(R.id.img_load_tip)
        view.findViewById<TextView>(R.id.tv_load_tip)
        view.findViewById<TextView>(R.id.tv_reload)

        setObservers()
        start()
    }

    private fun setObservers() {
        viewModel.uiState.observe(viewLifecycleOwner, HSFileItemsFragmentSetObserver11<Any>(this))
        viewModel.rootPath.observe(viewLifecycleOwner, Observer {
            view?.findViewById<NaviBar>(R.id.naviBar)?.rootPath = it
        })
        viewModel.currentPath.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty()) return@Observer
            view?.findViewById<NaviBar>(R.id.naviBar)?.currentPath = it
            val root = viewModel.isRootNow()
            view?.findViewById<TextView>(R.id.back)?.visibility = if (root) View.GONE else View.VISIBLE
            view?.findViewById<TextView>(R.id.title)?.visibility = if (root) View.GONE else View.VISIBLE
            view?.findViewById<TextView>(R.id.title)?.text = it.substring(it.lastIndexOf("/") + 1)
            view?.findViewById<RelativeLayout>(R.id.rlDiskName)?.visibility = if (root) View.VISIBLE else View.GONE
            viewModel.loadPath(it)
        })
        viewModel.disk.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            view?.findViewById<TextView>(R.id.tvDiskName)?.text = it.disk_name
            diskListView?.refreshSelect(it)
        })
        viewModel.fileItemChanged.observe(viewLifecycleOwner, Observer { adapter.refresh(viewModel.fileItems) })
        viewModel.selectFileItemsChanged.observe(viewLifecycleOwner, Observer { adapter.notifyDataSetChanged() })
        viewModel.isEdit.observe(viewLifecycleOwner, Observer { adapter.refresh(viewModel.fileItems, it == true) })
        viewModel.diskListChanged.observe(viewLifecycleOwner, Observer {
            HSApplication.getInstance().diskList?.let { diskListView?.refresh(it) }
        })
        viewModel.docMessage.observe(viewLifecycleOwner, Observer {
            val dialog = docDownloadDialog ?: return@Observer
            if (it == null || !dialog.isShowing) return@Observer
            when (it.what) {
                102 -> dialog.updateDownloadProgress(it.arg1)
                101 -> {
                    dialog.dismiss()
                    // selectPos is the raw adapter position of the tapped document row.
                    val pos = viewModel.selectPos - if (adapter.haveHeaderView()) 1 else 0
                    if (pos in viewModel.fileItems.indices) {
                        HSFileCacheManager.getInstance().openLocalFile(activity, viewModel.fileItems[pos].fileItem)
                    }
                }
                103 -> dialog.downloadError()
            }
        })
    }

    /** Reads the start arguments: a path, a disk, a disk list to choose from, or a disk type to pull. */
    private fun start() {
        val args = arguments ?: return
        val path = args.getString(PATH)
        val disk = args.getSerializable(DISK) as? HSH100DiskList.DiskListBean
        val diskType = args.getString(DISK_TYPE)
        when {
            path != null -> {
                viewModel.rootPath.value = path
                viewModel.currentPath.value = path
            }
            disk != null -> viewModel.enterDisk(disk)
            diskType != null -> viewModel.getDiskListAndEnterCurrentDisk(diskType)
            else -> viewModel.getDiskListAndLoadPath()
        }
    }

    private fun reload() {
        if (viewModel.currentPath.value.isNullOrEmpty()) viewModel.getDiskListAndLoadPath()
        else {
            viewModel.clearCache()
            viewModel.loadPath()
        }
    }

    private fun showDiskList() {
        val act = activity ?: return
        if (diskListView == null) {
            diskListView = DiskListView(act, requireView().findViewById(R.id.header), false).apply {
                onClick = { bean, _ -> viewModel.enterDisk(bean) }
            }
        }
        diskListView?.show(viewModel.disk.value)
    }

    fun getDistList() {
        viewModel.getDiskListAndLoadPath()
    }

    /** The upload menu is offered only on a writable disk, outside edit mode. */
    fun judgeUploadShow() {
        val disk = viewModel.disk.value
        if (viewModel.uploadShow && viewModel.isEdit.value != true && isVisible
            && disk != null && disk.status != Constants.DISK_STATUS_ONLY_READ
        ) {
            uploadMenu?.show()
        } else {
            hideUploadMenu()
        }
    }

    fun hideUploadMenu() {
        uploadMenu?.hide()
    }

    fun uploadClicked() {
        val act = activity ?: return
        uploadMenu = HSUploadFileManager.getInstance().startUploadFile(act, HSApplication.CURRENT_MAIN_DEVICE, null)
    }

    fun renameClicked(op: HSFileItemForOperation) {
        val act = activity ?: return
        val dialog = RenameDialog(act, op.fileItem.fileName, 10002)
        dialog.show()
        dialog.setConfirmBtnListener {
            val newName = dialog.filename
            if (newName.isNullOrEmpty()) {
                ToastUtil.showShortToast(R.string.rename_file_fail)
            } else {
                viewModel.rename(op, newName)
                dialog.dismiss()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            hideUploadMenu()
            diskListView?.dismissNoAnim()
        } else {
            viewModel.judgeLogin()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.judgeLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The image viewer may have deleted or renamed files.
        if (requestCode == 1212) reload()
    }

    override fun onBackPress(): Boolean {
        if (view == null) return false
        if (diskListView?.isShow() == true) {
            diskListView?.dismiss()
            return true
        }
        if (viewModel.isEdit.value == true) {
            viewModel.quitEdit()
            return true
        }
        if (!viewModel.isRootNow() && !viewModel.currentPath.value.isNullOrEmpty()) {
            return viewModel.loadBack()
        }
        return false
    }

    companion object {
        private const val PATH = "path"
        private const val DISK = "disk"
        private const val DISK_TYPE = "diskType"
        private const val MODE = "mode"

        private fun create(mode: Mode, fill: Bundle.() -> Unit) = HSFileItemsFragment().apply {
            arguments = Bundle().apply {
                putSerializable(MODE, mode)
                fill()
            }
        }

        @JvmStatic
        @JvmOverloads
        fun enterPath(path: String, mode: Mode = Mode.DEFAULT) = create(mode) { putString(PATH, path) }

        @JvmStatic
        fun enterDisk(disk: HSH100DiskList.DiskListBean, mode: Mode) = create(mode) { putSerializable(DISK, disk) }

        @JvmStatic
        fun chooseDisk(diskList: HSH100DiskList?) = create(Mode.DEFAULT) {}

        /** Opens the disk that a recent-news "inserted" event (log codes 2101-2103) names. */
        @JvmStatic
        fun enterAreaAndPullDisk(diskList: HSH100DiskList?, logCode: Int) = create(Mode.DEFAULT) {
            putString(
                DISK_TYPE, when (logCode) {
                    2101 -> "sd"
                    2102 -> "udisk_a"
                    else -> "udisk_b"
                }
            )
        }
    }
}
