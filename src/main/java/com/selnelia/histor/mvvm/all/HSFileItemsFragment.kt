/*
 * Shows one folder of a device disk as a list and runs navigation and file operations on it, while
 * the view model (viewModel) holds the state. onViewCreated builds the adapter, the
 * pull-to-refresh header and the operation-bar buttons. setObservers then binds the LiveData
 * values to views, and start picks the first path or disk from the arguments. Whenever currentPath
 * changes, its observer updates the path bar and header and calls loadPath. Copy, move and
 * add-to-album put the selection into HSApplication's shared operation set before another screen
 * opens. Results come back through listener callbacks, onActivityResult or an EventBus string
 * event, and each of these can trigger reload.
 */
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
import com.selnelia.histor.filesmodel.HSDeleteManager
import com.selnelia.histor.filesmodel.HSFileManager
import com.selnelia.histor.h100.FileCache.HSFileCacheManager
import com.selnelia.histor.interfaces.HSToggleDeviceListenerManager
import com.selnelia.histor.interfaces.IFileMoreOnClick
import com.selnelia.histor.interfaces.IToggleDeviceListener
import com.selnelia.histor.interfaces.OnFileErrorItemClickListener
import com.selnelia.histor.login.deviceinfo.HSDeviceBean
import com.selnelia.histor.main2.IBackPress
import com.selnelia.histor.main2.MainActivitySecondVer
import com.selnelia.histor.mvvm.base.BaseFragment
import com.selnelia.histor.mvvm.base.RefreshListener
import com.selnelia.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM
import com.selnelia.histor.mvvm.bean.OperateBean.OPERATE_BOTTOM_VISIBLE
import com.selnelia.histor.mvvm.repository.OperateManager
import com.selnelia.histor.transferlist.internalcopy.HSH100InternalCopyManager
import com.selnelia.histor.transferlist.internalcopy.HSUploadFileManager
import com.selnelia.histor.ui.activities.HSImageDetailActivity
import com.selnelia.histor.ui.adapters.h100.HSFileListAdapter
import com.selnelia.histor.ui.view.CustomDialog
import com.selnelia.histor.ui.view.HSDeleteDialog
import com.selnelia.histor.ui.view.HSDocDownloadDialog
import com.selnelia.histor.ui.view.RenameDialog
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout
import com.selnelia.histor.ui.view.UploadSpringPop.PopMenu
import com.selnelia.histor.ui.view.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller
import com.selnelia.histor.utils.DialogUtil
import com.selnelia.histor.utils.FileOperationUtil
import com.selnelia.histor.utils.FileUtil
import com.selnelia.histor.utils.ToastUtil
import com.selnelia.histor.utils.ToolUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The files tab: lists one folder of a device disk through FileItemsViewModel, with the disk
 * chooser, the path bar, pull to refresh and back navigation. A long press or a row's "more" icon
 * selects; the operation bar then copies, moves, deletes, downloads, and offers the view model's
 * "more" entries (details, rename, share, shortcut, protection).
 */
class HSFileItemsFragment : BaseFragment<FileItemsViewModel>(), IBackPress, IFileMoreOnClick,
    OnFileErrorItemClickListener, HSDeleteManager.IDeleteListener, IToggleDeviceListener {

    /**
     * Read from the arguments into viewModel.mode in onViewCreated; DEFAULT is used when no mode
     * argument is present.
     */
    enum class Mode { DEFAULT, SHORTCUT }

    /**
     * Built in onViewCreated before setObservers runs, because several observers call into it.
     */
    lateinit var adapter: HSFileListAdapter
    /**
     * Created on the first showDiskList and reused after that; until then the disk observer and
     * the diskListChanged observer have no chooser to update.
     */
    var diskListView: DiskListView? = null
    /**
     * The docMessage observer acts only while this is non-null and showing.
     */
    var docDownloadDialog: HSDocDownloadDialog? = null
    var restoreDialog: CustomDialog.Builder? = null
    /**
     * Set by uploadClicked; while it is null, judgeUploadShow and hideUploadMenu do nothing.
     */
    private var uploadMenu: PopMenu? = null
    /**
     * Shown when a confirmed delete starts; onDeleteListener updates its count and onDeleteFinish
     * dismisses it.
     */
    private var deleteDialog: HSDeleteDialog? = null
    /**
     * Set by toggleDevice; the next onHiddenChanged(false) clears it and fetches the disk list
     * again instead of only checking login.
     */
    private var deviceToggled = false

    override fun vmClass() = FileItemsViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_file_items, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast means a missing or wrong-typed mode argument falls back to DEFAULT instead
        // of throwing.
        viewModel.mode = arguments?.getSerializable(MODE) as? Mode ?: Mode.DEFAULT
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        view.findViewById<VerticalRecyclerViewFastScroller>(R.id.fast_scroller)
        // The adapter gets viewModel.fileItems, and later refreshes hand the same list back after
        // the view model changes it.
        adapter = HSFileListAdapter(activity, viewModel.fileItems, false)
        adapter.setClickListener(FileItemClickListener(this))
        adapter.setFileMoreOnClick(this)
        adapter.setOnFileErrorItemClickListener(this)
        // getChildAdapterPosition counts the header row, so one is subtracted when a header
        // exists. For example, the row at adapter position 3 becomes fileItems index 2. The header
        // itself, or a detached view with position -1, gives a negative index and is ignored, but
        // the click is still consumed.
        adapter.setLongClickListener { v ->
            var pos = recyclerView.getChildAdapterPosition(v)
            if (adapter.haveHeaderView()) pos--
            if (pos >= 0) {
                // Unlike moreFileOnClick, quitEdit is not called before this selection.
                viewModel.isEdit.value = true
                viewModel.changeSelect(pos)
            }
            true
        }
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter

        val swipe = view.findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The header is inflated without a parent and given to the swipe layout; RefreshListener
        // updates its text and icon and runs reload as the refresh action.
        val header = LayoutInflater.from(swipe.context).inflate(R.layout.layout_swipe_refresh_header, null)
        val tv = header.findViewById<TextView>(R.id.refresh_status_text)
        val img = header.findViewById<ImageView>(R.id.refresh_status_iv)
        tv.setText(R.string.pull_to_refresh)
        img.setImageResource(R.mipmap.refresh_down)
        swipe.setHeaderView(header)
        swipe.setOnPullRefreshListener(RefreshListener(tv, img) { reload() })

        // The on-screen back runs the same logic as the system back key: close the chooser, leave
        // edit mode or go up one folder, in that order.
        view.findViewById<TextView>(R.id.back).setOnClickListener { onBackPress() }
        view.findViewById<TextView>(R.id.title)
        view.findViewById<LinearLayout>(R.id.llOp)
        view.findViewById<LinearLayout>(R.id.llRight)
        // This row is visible only at the root (see the currentPath observer), so the disk chooser
        // can only be opened from there.
        view.findViewById<RelativeLayout>(R.id.rlDiskName).setOnClickListener { showDiskList() }
        view.findViewById<RelativeLayout>(R.id.header)
        view.findViewById<RelativeLayout>(R.id.load_data_tips_layout)
        view.findViewById<RelativeLayout>(R.id.load_layout)
        view.findViewById<ImageView>(R.id.load_img)
        view.findViewById<ImageView>(R.id.img_load_tip)
        view.findViewById<TextView>(R.id.tv_load_tip)
        view.findViewById<TextView>(R.id.tv_reload)
        // Copy and move share selectLocation and differ only in the operation type passed to the
        // destination picker.
        view.findViewById<View>(R.id.tv_copy3).setOnClickListener { selectLocation(HSFileManager.FileOperationType.COPY) }
        view.findViewById<View>(R.id.tv_move3).setOnClickListener { selectLocation(HSFileManager.FileOperationType.CUT) }
        view.findViewById<View>(R.id.tv_delete3).setOnClickListener { delete() }
        view.findViewById<View>(R.id.tv_download3).setOnClickListener { download() }
        view.findViewById<View>(R.id.tv_more3).setOnClickListener { more() }

        // start writes the first path or disk into the view model, and the observers set just
        // before react to those values.
        setObservers()
        start()
        // Registered here and unregistered in onDestroyView, so the subscription follows the
        // view's lifetime, not the fragment's.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun setObservers() {
        // Each observer is bound to viewLifecycleOwner, so it stops with the view and is added
        // fresh on the next onViewCreated.
        viewModel.uiState.observe(viewLifecycleOwner, FileUIStateObserver<Any>(this))
        viewModel.rootPath.observe(viewLifecycleOwner, Observer {
            view?.findViewById<NaviBar>(R.id.naviBar)?.rootPath = it
        })
        // a tapped breadcrumb item opens its folder, as a folder row does
        view?.findViewById<NaviBar>(R.id.naviBar)?.onClick = { viewModel.currentPath.value = it }
        viewModel.currentPath.observe(viewLifecycleOwner, Observer {
            // A null or empty path skips everything, including loadPath.
            if (it.isNullOrEmpty()) return@Observer
            view?.findViewById<NaviBar>(R.id.naviBar)?.currentPath = it
            // At the root, the disk name row shows and back and title are hidden; below the root
            // it is the reverse.
            val root = viewModel.isRootNow()
            view?.findViewById<TextView>(R.id.back)?.visibility = if (root) View.GONE else View.VISIBLE
            view?.findViewById<TextView>(R.id.title)?.visibility = if (root) View.GONE else View.VISIBLE
            // The title is the last path segment, so "/disk/Photos/Trip" shows "Trip". A path
            // without a slash shows whole, because lastIndexOf returns -1 and the substring starts
            // at 0.
            view?.findViewById<TextView>(R.id.title)?.text = it.substring(it.lastIndexOf("/") + 1)
            view?.findViewById<RelativeLayout>(R.id.rlDiskName)?.visibility = if (root) View.VISIBLE else View.GONE
            // Folder loading is driven from here, so any writer of currentPath also starts a load.
            viewModel.loadPath(it)
        })
        viewModel.disk.observe(viewLifecycleOwner, Observer {
            if (it == null) return@Observer
            view?.findViewById<TextView>(R.id.tvDiskName)?.text = it.disk_name
            diskListView?.refreshSelect(it)
        })
        // fileItemChanged rebinds the list contents, while selectFileItemsChanged below only
        // redraws the rows.
        viewModel.fileItemChanged.observe(viewLifecycleOwner, Observer { adapter.refresh(viewModel.fileItems) })
        viewModel.selectFileItemsChanged.observe(viewLifecycleOwner, Observer { adapter.notifyDataSetChanged() })
        viewModel.isEdit.observe(viewLifecycleOwner, Observer {
            // A null edit flag counts as false, both for the adapter and for the operation bar.
            adapter.refresh(viewModel.fileItems, it == true)
            view?.findViewById<View>(R.id.ll_new_vertical_operation)?.visibility = if (it == true) View.VISIBLE else View.GONE
            // the operation bar takes the place of the main screen's tab bar
            (activity as? MainActivitySecondVer)?.apply { if (it == true) hideBottom() else showBottom() }
            // The upload menu is checked again because edit mode hides it.
            judgeUploadShow()
        })
        viewModel.operateTag.observe(viewLifecycleOwner, Observer { bean ->
            bean?.operateState?.forEach { (op, state) ->
                val id = when (op) {
                    OPERATE_BOTTOM.COPY -> R.id.tv_copy3
                    OPERATE_BOTTOM.MOVE -> R.id.tv_move3
                    OPERATE_BOTTOM.DELETE -> R.id.tv_delete3
                    OPERATE_BOTTOM.DOWNLOAD -> R.id.tv_download3
                    else -> R.id.tv_more3
                }
                view?.findViewById<View>(id)?.isEnabled = state == OPERATE_BOTTOM_VISIBLE.ENABLE
            }
        })
        viewModel.diskListChanged.observe(viewLifecycleOwner, Observer {
            // The list itself is read from HSApplication, and nothing happens while it is null.
            HSApplication.getInstance().diskList?.let { diskListView?.refresh(it) }
        })
        viewModel.docMessage.observe(viewLifecycleOwner, Observer {
            // Messages that arrive with no dialog, or with the dialog closed, are dropped.
            val dialog = docDownloadDialog ?: return@Observer
            if (it == null || !dialog.isShowing) return@Observer
            when (it.what) {
                // 102 passes progress in arg1, 101 dismisses the dialog and opens the row's local
                // file, and 103 marks the download as failed.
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
        // With no arguments, nothing is loaded here.
        val args = arguments ?: return
        val path = args.getString(PATH)
        val disk = args.getSerializable(DISK) as? HSH100DiskList.DiskListBean
        val diskType = args.getString(DISK_TYPE)
        // Precedence is path, then disk, then disk type, otherwise the default disk-list load.
        // Factory fragments always carry MODE, so chooseDisk reaches the else branch.
        when {
            path != null -> {
                // The path becomes both the root and the current folder, so the breadcrumb starts
                // at it.
                viewModel.rootPath.value = path
                viewModel.currentPath.value = path
            }
            disk != null -> viewModel.enterDisk(disk)
            diskType != null -> viewModel.getDiskListAndEnterCurrentDisk(diskType)
            else -> viewModel.getDiskListAndLoadPath()
        }
    }

    private fun reload() {
        // With no current path there is no folder to reload, so the disk list is fetched again.
        // Otherwise the cache is cleared first and then the current folder is loaded.
        if (viewModel.currentPath.value.isNullOrEmpty()) viewModel.getDiskListAndLoadPath()
        else {
            viewModel.clearCache()
            viewModel.loadPath()
        }
    }

    private fun showDiskList() {
        val act = activity ?: return
        if (diskListView == null) {
            // Anchored on the header view; tapping a disk enters it through the view model.
            diskListView = DiskListView(act, requireView().findViewById(R.id.header), false).apply {
                onClick = { bean, _ -> viewModel.enterDisk(bean) }
            }
        }
        // Receives the current disk, which may still be null.
        diskListView?.show(viewModel.disk.value)
    }

    fun getDistList() {
        // Public entry that reruns the same disk-list load as start's default branch.
        viewModel.getDiskListAndLoadPath()
    }

    /** The upload menu is offered only on a writable disk, outside edit mode. */
    fun judgeUploadShow() {
        val disk = viewModel.disk.value
        // Every condition must hold: uploadShow is set, edit mode is off, the fragment is visible,
        // and the disk is known and not read-only. Otherwise the menu is hidden.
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
        // Any earlier menu instance is replaced, and judgeUploadShow then shows or hides this one.
        uploadMenu = HSUploadFileManager.getInstance().startUploadFile(act, HSApplication.CURRENT_MAIN_DEVICE, null)
    }

    /** Renames and then restores the protected item op (its restore prompt offers this). */
    fun renameClicked(op: HSFileItemForOperation) = rename(op, op)

    /** Renames the first selected item; the new name is given without the file's extension. */
    private fun rename(op: HSFileItemForOperation, restore: HSFileItemForOperation?) {
        val act = activity ?: return
        val dialog = RenameDialog(act, op.fileItem.isDirectory, op.fileItem.fileName, RenameDialog.TYPE_RENAME)
        dialog.show()
        // The dialog stays open after an empty or unchanged name and closes only after a valid
        // rename. For example, "report.pdf" renamed to "report" shows the unchanged tip.
        dialog.setConfirmBtnListener {
            val newName = dialog.filename
            if (newName.isNullOrEmpty()) {
                ToastUtil.showShortToast(R.string.rename_file_fail)
            } else if (newName == FileUtil.getFileNameNoEx(op.fileItem.fileName)) {
                ToastUtil.showShortToast(R.string.rename_file_fail_tip)
            } else {
                // op only supplies the dialog's initial name and the unchanged check; the view
                // model receives restore and the new name.
                viewModel.rename(restore, newName)
                dialog.dismiss()
            }
        }
    }

    /** A row's "more" icon: that row alone is selected, in edit mode. */
    override fun moreFileOnClick(position: Int, fileItemForOperation: HSFileItemForOperation) {
        viewModel.quitEdit()
        viewModel.isEdit.value = true
        // The position goes straight to changeSelect, with no header adjustment as in the
        // long-press path.
        viewModel.changeSelect(position)
    }

    override fun onFileErrorClick(file: HSFileItemForOperation) {
        // The callback keeps both this fragment and the row, so the reply can act on that file.
        OperateManager.getInstance().getFileErrorStatusReq(file.fileItem.filePath, FileErrorStatusCallback(this, file))
    }

    /** Copy or move: the selection goes to HSApplication's operation set, the destination picker reads it. */
    private fun selectLocation(type: HSFileManager.FileOperationType) {
        val act = activity ?: return
        // With nothing selected, only a tip is shown and the picker is not opened.
        if (viewModel.selectFileItems.isEmpty()) {
            ToastUtil.showShortToast(R.string.select_no_file_tip)
            return
        }
        // Clearing first keeps items from an earlier operation out of the set the picker reads.
        HSApplication.getInstance().clearFileItem()
        HSApplication.getInstance().addFileItems(viewModel.selectFileItems)
        ToolUtils.gotoFileSelectLocation(act, MainActivitySecondVer.mDeviceList, R.string.h100, R.string.h100, false, type, 1)
    }

    private fun delete() {
        val act = activity ?: return
        // protected items the device keeps leave the selection; a tip tells of them
        val protected = viewModel.prepareSelectFileItem()
        // When every selected item was protected, nothing remains to delete, so edit mode ends
        // without a dialog.
        if (viewModel.selectFileItems.isEmpty()) {
            ToastUtil.showShortToast(R.string.protect_file_cannot_delete_one_tip)
            viewModel.quitEdit()
            return
        }
        CustomDialog.Builder(act).setTitle(getString(R.string.delete_file_tip))
            .setMessage(getString(if (protected) R.string.delete_protect_tips else R.string.delete_tips))
            .setPositiveButton(getString(R.string.confirm)) { dialog, _ ->
                dialog.dismiss()
                // Deletion starts only after confirmation; the progress dialog is assigned before
                // the manager starts so that callbacks find it.
                deleteDialog = HSDeleteDialog(act).apply { show() }
                HSDeleteManager(act).apply { setDeleteListener(this@HSFileItemsFragment) }
                    .deleteFile(R.string.h100, ArrayList(viewModel.selectFileItems))
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    override fun onDeleteListener(currentCounts: Int, TotalCounts: Int) {
        deleteDialog?.updateDelCount(currentCounts, TotalCounts)
    }

    override fun onDeleteFinish(fileItems: List<HSFileItemForOperation>, successCount: Int, failCount: Int, totalCount: Int) {
        deleteDialog?.dismiss()
        // Only a full success calls deleteSuc. Any failure shows the failure count, ends edit mode
        // and reloads; for example, 3 successes out of 5 shows 2.
        if (successCount == totalCount) {
            ToastUtil.showShortToast(R.string.delete_success)
            viewModel.deleteSuc()
        } else {
            ToastUtil.showShortToast(getString(R.string.recycle_delete_failed, failCount))
            viewModel.quitEdit()
            reload()
        }
    }

    private fun download() {
        val act = activity ?: return
        // The download stops when remoteRestrictionTip returns true.
        if (ToolUtils.remoteRestrictionTip(viewModel.selectFileItems)) return
        val options = arrayOf(getString(R.string.download_to_loacal_album), getString(R.string.add_to_downloaded), getString(R.string.cancel))
        DialogUtil.showOperateDialog(act, options) { v ->
            DialogUtil.dialog.dismiss()
            // The view model receives the tapped option's label text.
            viewModel.download(act, (v as TextView).text.toString())
        }
    }

    /** The entries the view model offers for the selection (operateText). */
    private fun more() {
        val act = activity ?: return
        // Nothing opens when there are no texts or no selection; every action uses the first
        // selected item.
        val texts = viewModel.operateTag.value?.operateText ?: return
        val op = viewModel.selectFileItems.firstOrNull() ?: return
        DialogUtil.showOperateDialog(act, texts) { v ->
            DialogUtil.dialog.dismiss()
            // Choices are matched by label text against these string resources; text that matches
            // none does nothing.
            when ((v as TextView).text.toString()) {
                getString(R.string.view_details) ->
                    if (op.fileItem.isDirectory) FileOperationUtil.dirDetails(act, op.fileItem) else FileOperationUtil.fileDetails(act, op.fileItem)
                getString(R.string.rename) -> rename(op, null)
                getString(R.string.shared) -> viewModel.share(act)
                // as HSFileActivity.addToAlbulm: the album picker adds HSApplication's operation set
                getString(R.string.add_to_album) -> {
                    HSApplication.getInstance().clearFileItem()
                    HSApplication.getInstance().addFileItems(viewModel.selectFileItems)
                    startActivity(Intent(act, com.selnelia.histor.ui.activities.HSImageAddedToAlbumActivity::class.java))
                }
                getString(R.string.protect_file_open) -> viewModel.sendProtectOneFileReq()
                getString(R.string.protect_file_close) -> viewModel.sendProtectCloseOneFileReq()
                // Restore goes to OperateManager with a callback instead of through the view
                // model.
                getString(R.string.protect_file_restore) ->
                    OperateManager.getInstance().sendProtectRestroeOneFileReq(op.fileItem.filePath, SendProtectRestoreOneFileReqCallback(this))
                // The shortcut entry passes 1 and the cancel-shortcut entry passes 0.
                getString(R.string.shortcut_guide_step_2) -> viewModel.changeShortcut(act, 1)
                getString(R.string.cancel_shortcut) -> viewModel.changeShortcut(act, 0)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When hidden, the upload menu and the chooser close, the chooser without animation. When
        // shown, either the device-toggle reload runs or only the login check does.
        if (hidden) {
            hideUploadMenu()
            diskListView?.dismissNoAnim()
        } else if (deviceToggled) {
            deviceToggled = false
            viewModel.getDiskListAndLoadPath()
        } else {
            viewModel.judgeLogin()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onStop, so toggles are heard only between the two.
        HSToggleDeviceListenerManager.getInstance().registerListener(this)
        viewModel.judgeLogin()
    }

    override fun onStop() {
        super.onStop()
        HSToggleDeviceListenerManager.getInstance().unRegisterListener(this)
    }

    /** Another device was chosen in the home screen's chooser: the tab reads its disks when shown next. */
    override fun toggleDevice(deviceBean: HSDeviceBean) {
        deviceToggled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The image viewer may have deleted or renamed files; the destination picker's copy or move reloads on its reply.
        if (requestCode == HSImageDetailActivity.IMG_DETAIL) reload()
        // 1 is the value selectLocation passes to gotoFileSelectLocation; its reply ends edit
        // mode.
        if (requestCode == 1) viewModel.quitEdit()
    }

    /** The device took the destination picker's copy or move (add_multi_task): the folder is read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Any other string posted on the bus is ignored.
        if (event == HSH100InternalCopyManager.TASK_DATA_CHANGE) reload()
    }

    override fun onBackPress(): Boolean {
        // Without a view the fragment does not handle back, and returning false leaves it to the
        // caller.
        if (view == null) return false
        if (diskListView?.isShow() == true) {
            diskListView?.dismiss()
            return true
        }
        if (viewModel.isEdit.value == true) {
            viewModel.quitEdit()
            return true
        }
        // Below the root, the result of loadBack becomes the result of the back press.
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

        /**
         * Every factory stores the mode first and then lets fill add the start argument, so
         * factory fragments always have arguments.
         */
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
            // 2101 maps to "sd", 2102 to "udisk_a" and any other code to "udisk_b"; start passes
            // the string to getDiskListAndEnterCurrentDisk.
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
