// Stands in for the retired Kotlin Android Extensions plugin: the synthetic views of layout activity_feed_back.
package kotlinx.android.synthetic.main.activity_feed_back

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnelia.histor.R

/**
 * Each access here runs findViewById again and throws on a missing view. The plugin caches the
 * views and gives null instead.
 */
val Activity.contact_information: TextView get() = this.findViewById<TextView>(R.id.contact_information)!!
val Activity.etContactInfo: EditText get() = this.findViewById<EditText>(R.id.etContactInfo)!!
val Activity.etFeedBackContent: EditText get() = this.findViewById<EditText>(R.id.etFeedBackContent)!!
val Activity.img_close: View get() = this.findViewById<View>(R.id.img_close)!!
val Activity.rl_protect_data: View get() = this.findViewById<View>(R.id.rl_protect_data)!!
val Activity.rvProblemList: RecyclerView get() = this.findViewById<RecyclerView>(R.id.rvProblemList)!!
val Activity.rv_picture: RecyclerView get() = this.findViewById<RecyclerView>(R.id.rv_picture)!!
val Activity.tvMaxNum: TextView get() = this.findViewById<TextView>(R.id.tvMaxNum)!!
val Activity.tv_picture_count: TextView get() = this.findViewById<TextView>(R.id.tv_picture_count)!!
