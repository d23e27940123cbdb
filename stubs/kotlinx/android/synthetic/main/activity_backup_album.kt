// Stands in for the retired Kotlin Android Extensions plugin: the synthetic views of layout activity_backup_album.
package kotlinx.android.synthetic.main.activity_backup_album

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.selnelia.histor.R

val Activity.recycler_view: RecyclerView get() = this.findViewById<RecyclerView>(R.id.recycler_view)!!
