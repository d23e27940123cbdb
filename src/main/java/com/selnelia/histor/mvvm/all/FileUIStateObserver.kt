/*
 * Turns each FileUIState value emitted for an HSFileItemsFragment into direct changes on that
 * fragment's widgets: the loading GIF, the file list, a tips panel (icon, message and one action
 * button), the header and toolbar rows, and the pull-to-refresh control. Every call first restyles
 * the disk-name label, then branches on the state. Most failure and empty states share one
 * sequence: stop refreshing, hide the list, show the tips panel, clear the loading image, then set
 * the icon, the message and the button's listener. The three single-disk problem states instead
 * clear the loader and call fragment.getDistList(). Views are looked up again through
 * requireView() on every change, which throws if the fragment has no view, so the observer must
 * only receive values while the fragment's view exists.
 */
package com.selnelia.histor.mvvm.all

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.selnelia.histor.R
import com.selnelia.histor.constants.Constants
import com.selnelia.histor.h100.Cache.CacheDataManager
import com.selnelia.histor.mvvm.base.FileUIState
import com.selnelia.histor.mvvm.base.isMirror
import com.selnelia.histor.ui.view.SuperSwipeRefreshLayout
import com.selnelia.histor.utils.DialogUtil
import com.selnelia.histor.utils.StringDeviceUitl

/**
 * Holds nothing but the fragment it drives. Each action-button listener it creates
 * (ReloadListener, RetryDetectListener, UploadListener, LoginListener,
 * NoExternalPermissionListener) is given this observer rather than the fragment.
 */
class FileUIStateObserver<T>(
    val fragment: HSFileItemsFragment
) : Observer<FileUIState?> {

    /**
     * A null state, or any state not listed below, falls through to the empty else branch, so only
     * the label restyling at the top takes effect.
     */
    override fun onChanged(t: FileUIState?) {
        // The label check runs before the branch on the state, so any emission resets the styling
        // to match whatever text the label holds at that moment. For example, after
        // ALL_DISK_NOT_RECOGNIZE puts the no-space message in the label, a later LOADING still
        // finds that text and keeps it red at 18sp. Once other code writes a disk name into the
        // label, the next emission turns it dark at 22sp.
        val tv = fragment.requireView().findViewById<TextView>(R.id.tvDiskName);
        val empty = fragment.getString(R.string.detect_no_space)
        if (tv.getText() == empty) {
            fragment.requireView().findViewById<TextView>(R.id.tvDiskName)
                .setTextColor(Color.parseColor("#FE5753"))
            fragment.requireView().findViewById<TextView>(R.id.tvDiskName)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);

        } else {
            fragment.requireView().findViewById<TextView>(R.id.tvDiskName)
                .setTextColor(Color.parseColor("#ff2d2d2d"))
            fragment.requireView().findViewById<TextView>(R.id.tvDiskName)
                .setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);

        }
        when(t) {
            FileUIState.LOADING -> {
                // isAct works as a one-shot skip. When it is false, the first LOADING leaves the
                // screen untouched and only sets the flag. Every later LOADING hides the list and
                // tips panel and plays the GIF. Resetting isAct to false elsewhere suppresses the
                // spinner for one more load.
                if (fragment.viewModel.isAct) {
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE);
                    fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                        .setVisibility(View.GONE);
                    fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                        .setVisibility(View.VISIBLE);
                    fragment.requireView().findViewById<ImageView>(R.id.load_img)
                        .setVisibility(View.VISIBLE);
                    // activity!! throws if the fragment is detached. The GIF is loaded with
                    // Glide's asGif and disk-caches the source data. The later states stop it by
                    // calling setImageResource(0) on the same view.
                    Glide.with(fragment.activity!!)
                        .load(R.mipmap.loading).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(fragment.requireView().findViewById<ImageView>(R.id.load_img));
                }
                fragment.viewModel.isAct = true;
            }

            // Success restores the normal browsing screen: the header and toolbar rows are shown,
            // pull-to-refresh is turned on, and the tips panel and loader are hidden.
            // judgeUploadShow() comes first, so the fragment decides whether the upload menu
            // appears.
            FileUIState.FINISH -> {
                fragment.judgeUploadShow()
                fragment.requireView().findViewById<LinearLayout>(R.id.llOp).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<LinearLayout>(R.id.llRight)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(true)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.VISIBLE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
            }

            // The header stays visible only when currentPath holds a non-empty value, so
            // navigation remains usable inside a folder. With a null or empty path it is hidden.
            // Pull-to-refresh is disabled, which leaves the tv_reload button as the only way to
            // retry.
            FileUIState.FAIL -> {
                fragment.hideUploadMenu()
                if (!fragment.viewModel.currentPath.value.isNullOrEmpty()) {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                        .setVisibility(View.VISIBLE)
                } else {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                        .setVisibility(View.GONE)
                }
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(false)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip)
                    .setImageResource(R.mipmap.load_fail)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                    fragment.getString(R.string.load_data_fail)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).text =
                    fragment.getString(R.string.reload_data)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility =
                    View.VISIBLE
                // tv_reload is shared by several states, so each state that shows it replaces its
                // text and click listener. Without this, the previous state's action (for example
                // upload or login) would still fire.
                fragment.requireView().findViewById<TextView>(R.id.tv_reload)
                    .setOnClickListener(ReloadListener(this))
            }

            // Same layout as FAIL, except the header is always hidden and the panel shows the
            // no-disk icon. The button then retries disk detection instead of reloading the
            // listing.
            FileUIState.NO_DISK_LIST_FAIL -> {
                fragment.hideUploadMenu()
                fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(false)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip)
                    .setImageResource(R.mipmap.no_disk)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                    fragment.getString(R.string.no_available_disk)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).text =
                    fragment.getString(R.string.retry_detect)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tv_reload)
                    .setOnClickListener(RetryDetectListener(this))
            }

            // The folder loaded but has no entries. The toolbar and header stay up and
            // pull-to-refresh remains enabled, so the user can still refresh. Only the panel's
            // message and button differ, depending on the upload check below.
            FileUIState.EMPTY -> {
                fragment.judgeUploadShow()
                fragment.requireView().findViewById<LinearLayout>(R.id.llOp).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<LinearLayout>(R.id.llRight).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.header).setVisibility(View.VISIBLE);
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).setEnabled(true)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip).setImageResource(R.mipmap.load_no_data)
                // topData() can be null, and each fileItem clause tests for a non-null fileItem
                // first. With no cached top entry, the disk status alone decides. Example: disk
                // status equal to DISK_STATUS_ONLY_READ gives the plain no-data text with the
                // button hidden. Any other status, with no cached item, gives the upload prompt.
                val topData = CacheDataManager.getAllIns().topData()
                val disk = fragment.viewModel.disk.value;
                // Read-only disks, mirrored items and file_attr 6/7 offer no upload
                if(disk?.status == Constants.DISK_STATUS_ONLY_READ || ( topData?.fileItem != null && topData.fileItem.isMirror())  || (topData?.fileItem != null  && topData.fileItem.file_attr == 6) || (topData?.fileItem != null && topData.fileItem.file_attr == 7)){
                    fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                        fragment.getString(R.string.load_no_data)
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.GONE
                }else{
                    fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                        fragment.getString(R.string.empty_upload)
                    // Upload is offered here, so the shared button is made visible and its text
                    // and listener are replaced with the upload action.
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.VISIBLE
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).text = fragment.getString(R.string.upload_file)
                    fragment.requireView().findViewById<TextView>(R.id.tv_reload).setOnClickListener(UploadListener(this))
                }

            }

            // Unlike FAIL, pull-to-refresh stays enabled so the user can re-query by pulling. No
            // action button is shown. The upload menu is hidden last, after the panel is filled.
            FileUIState.FILE_NOT_EXIST -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(true)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip)
                    .setImageResource(R.mipmap.load_no_data)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                    fragment.getString(R.string.load_no_data)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility =
                    View.GONE
                fragment.hideUploadMenu()
            }

            // Only a dialog is shown; no view is changed, so the screen keeps whatever layout the
            // previous state left. The string is resolved through StringDeviceUitl rather than
            // fragment.getString.
            FileUIState.NO_AUTH -> {
                DialogUtil.memoryMessage(
                    fragment.activity, 0,
                    StringDeviceUitl.getStringByDevice(R.string.no_external_permission, -1),
                    NoExternalPermissionListener(this)
                )
            }

            // DISK_NOT_EXIST, DISK_FORMATTING and DISK_NOT_RECOGNIZE are handled identically. Each
            // stops the loader and clears its image, then calls fragment.getDistList(). The rest
            // of the screen is left to whatever that call leads to.
            FileUIState.DISK_NOT_EXIST -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.getDistList()
            }

            // Identical to DISK_NOT_EXIST: the loader is stopped and the disk list is fetched
            // again.
            FileUIState.DISK_FORMATTING -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.getDistList()
            }

            // Identical to DISK_NOT_EXIST: the loader is stopped and the disk list is fetched
            // again.
            FileUIState.DISK_NOT_RECOGNIZE -> {
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.getDistList()
            }

            // Writing detect_no_space into the label is what the check at the top of onChanged
            // compares against. It keeps later emissions styling the label red until other code
            // replaces the text. The styling is also applied here directly, because that check
            // already ran against the old text.
            FileUIState.ALL_DISK_NOT_RECOGNIZE -> {
                fragment.hideUploadMenu()
                fragment.requireView().findViewById<TextView>(R.id.tvDiskName).setText(R.string.detect_no_space)
                fragment.requireView().findViewById<TextView>(R.id.tvDiskName).setTextColor(Color.parseColor("#FE5753"))
                fragment.requireView().findViewById<TextView>(R.id.tvDiskName).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                // The disk-name row replaces the back button and title in the header.
                fragment.requireView().findViewById<RelativeLayout>(R.id.rlDiskName).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<TextView>(R.id.back).setVisibility(View.GONE)
                fragment.requireView().findViewById<TextView>(R.id.title).setVisibility(View.GONE)
                // The safe call skips this when diskListView is null.
                fragment.diskListView?.show(null);
                fragment.requireView().findViewById<RelativeLayout>(R.id.header).setVisibility(View.VISIBLE)
                // The header stays visible but both toolbar rows are hidden, so only the disk-name
                // row remains.
                fragment.requireView().findViewById<LinearLayout>(R.id.llOp).setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.llRight).setVisibility(View.GONE)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout).setEnabled(false)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout).setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout).setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip).setImageResource(R.mipmap.no_disk)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text = fragment.getString(R.string.no_available_disk)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).text = fragment.getString(R.string.retry_detect)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).setOnClickListener(RetryDetectListener(this))

            }

            // The header is kept only in SHORTCUT mode. In every other mode it is hidden. The rest
            // of the layout does not depend on the mode.
            FileUIState.NOT_LOGIN -> {
                if (fragment.viewModel.mode == HSFileItemsFragment.Mode.SHORTCUT) {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                        .setVisibility(View.VISIBLE)

                } else {
                    fragment.requireView().findViewById<RelativeLayout>(R.id.header)
                        .setVisibility(View.GONE)
                }
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setRefreshing(false)
                fragment.requireView().findViewById<SuperSwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(false)
                fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setVisibility(View.GONE);
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_data_tips_layout)
                    .setVisibility(View.VISIBLE)
                fragment.requireView().findViewById<RelativeLayout>(R.id.load_layout)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<ImageView>(R.id.load_img).setImageResource(0)
                fragment.requireView().findViewById<ImageView>(R.id.img_load_tip)
                    .setImageResource(R.mipmap.logout_see_no)
                fragment.requireView().findViewById<TextView>(R.id.tv_load_tip).text =
                    fragment.getString(R.string.logout_see_no)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).text =
                    fragment.getString(R.string.login_immediately)
                fragment.requireView().findViewById<TextView>(R.id.tv_reload).visibility =
                    View.VISIBLE
                // The shared button becomes a login action. The upload menu is hidden after the
                // panel is set up.
                fragment.requireView().findViewById<TextView>(R.id.tv_reload)
                    .setOnClickListener(LoginListener(this))
                fragment.hideUploadMenu()
            }

            else -> {}
        }
    }
}
