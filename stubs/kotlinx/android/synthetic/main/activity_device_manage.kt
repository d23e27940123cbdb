// Stands in for the retired Kotlin Android Extensions plugin: the synthetic views of layout activity_device_manage.
package kotlinx.android.synthetic.main.activity_device_manage

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.selnelia.histor.R

val Activity.tv_file_tip: TextView get() = this.findViewById<TextView>(R.id.tv_file_tip)!!
val Activity.load_layout: View get() = this.findViewById<View>(R.id.load_layout)!!
