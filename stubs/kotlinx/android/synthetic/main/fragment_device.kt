// Stands in for the retired Kotlin Android Extensions plugin: the synthetic views of layout fragment_device (through the fragment's view).
package kotlinx.android.synthetic.main.fragment_device

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selnelia.histor.R

/**
 * requireView() throws IllegalStateException before onCreateView has returned a view or after that
 * view is destroyed, and !! throws when the id is absent. The plugin's synthetic properties read
 * getView() through a per-fragment cache and give null in those cases. Each access here also
 * repeats the findViewById lookup.
 */
val Fragment.about_us: View get() = requireView().findViewById<View>(R.id.about_us)!!
val Fragment.backup_manage: View get() = requireView().findViewById<View>(R.id.backup_manage)!!
val Fragment.btn_auto: TextView get() = requireView().findViewById<TextView>(R.id.btn_auto)!!
val Fragment.clear_cache: View get() = requireView().findViewById<View>(R.id.clear_cache)!!
val Fragment.custom_service: View get() = requireView().findViewById<View>(R.id.custom_service)!!
val Fragment.device_info: View get() = requireView().findViewById<View>(R.id.device_info)!!
val Fragment.device_info_dislogin: View get() = requireView().findViewById<View>(R.id.device_info_dislogin)!!
val Fragment.device_type: TextView get() = requireView().findViewById<TextView>(R.id.device_type)!!
val Fragment.device_type_dislogin: TextView get() = requireView().findViewById<TextView>(R.id.device_type_dislogin)!!
val Fragment.download_local: View get() = requireView().findViewById<View>(R.id.download_local)!!
val Fragment.feedback: View get() = requireView().findViewById<View>(R.id.feedback)!!
val Fragment.ff_vip: View get() = requireView().findViewById<View>(R.id.ff_vip)!!
val Fragment.file_find: View get() = requireView().findViewById<View>(R.id.file_find)!!
val Fragment.file_recycle: View get() = requireView().findViewById<View>(R.id.file_recycle)!!
val Fragment.help_user: View get() = requireView().findViewById<View>(R.id.help_user)!!
val Fragment.lock: View get() = requireView().findViewById<View>(R.id.lock)!!
val Fragment.login_net: TextView get() = requireView().findViewById<TextView>(R.id.login_net)!!
val Fragment.new_funtion_tip: View get() = requireView().findViewById<View>(R.id.new_funtion_tip)!!
val Fragment.rlInfo: View get() = requireView().findViewById<View>(R.id.rlInfo)!!
val Fragment.rl_ManageDevice: View get() = requireView().findViewById<View>(R.id.rl_ManageDevice)!!
val Fragment.rl_shareDevice: View get() = requireView().findViewById<View>(R.id.rl_shareDevice)!!
val Fragment.rldisLogin: View get() = requireView().findViewById<View>(R.id.rldisLogin)!!
val Fragment.seekbar_size: ProgressBar get() = requireView().findViewById<ProgressBar>(R.id.seekbar_size)!!
val Fragment.share_devcie: TextView get() = requireView().findViewById<TextView>(R.id.share_devcie)!!
val Fragment.share_devcie_dislogin: View get() = requireView().findViewById<View>(R.id.share_devcie_dislogin)!!
val Fragment.tvDeviceManage: TextView get() = requireView().findViewById<TextView>(R.id.tvDeviceManage)!!
val Fragment.tvInfo: TextView get() = requireView().findViewById<TextView>(R.id.tvInfo)!!
val Fragment.tvLogin: TextView get() = requireView().findViewById<TextView>(R.id.tvLogin)!!
val Fragment.tv_nick_name: TextView get() = requireView().findViewById<TextView>(R.id.tv_nick_name)!!
val Fragment.tv_sum: TextView get() = requireView().findViewById<TextView>(R.id.tv_sum)!!
val Fragment.tv_user_name: View get() = requireView().findViewById<View>(R.id.tv_user_name)!!
val Fragment.tv_user_name1: View get() = requireView().findViewById<View>(R.id.tv_user_name1)!!
val Fragment.tv_vip_cao_zhi: View get() = requireView().findViewById<View>(R.id.tv_vip_cao_zhi)!!
val Fragment.tv_vip_status: TextView get() = requireView().findViewById<TextView>(R.id.tv_vip_status)!!
val Fragment.tv_vip_status_time: TextView get() = requireView().findViewById<TextView>(R.id.tv_vip_status_time)!!
val Fragment.user_icon: ImageView get() = requireView().findViewById<ImageView>(R.id.user_icon)!!
