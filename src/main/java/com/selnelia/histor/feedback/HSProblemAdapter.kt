/*
 * The single choice lives in the beans themselves: each item's isSelected sets its TextView's
 * selected state on bind. A tap marks only the tapped position as selected, redraws every row and
 * then reports that position to the listener; setDefault clears every mark.
 */
package com.selnelia.histor.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnelia.histor.R
import com.selnelia.histor.feedback.bean.HSProblemBean

/** Feedback problem types; one can be selected at a time. */
class HSProblemAdapter(
    private val context: Context,
    private val list: ArrayList<HSProblemBean>?
) : RecyclerView.Adapter<HSProblemAdapter.ViewHolder>() {

    private var listener: IItemClickListener? = null

    interface IItemClickListener {
        fun onItemClickListener(position: Int)
    }

    fun setOnItemClickListener(listener: IItemClickListener) {
        this.listener = listener
    }

    /** Clears the selection. */
    fun setDefault() {
        list?.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_problem, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItemCount is 0 for a null list, so binding only happens when list is non-null and the
        // !! holds.
        val bean = list!![position]
        holder.tvName.text = bean.name
        holder.tvName.isSelected = bean.isSelected
        holder.itemView.setOnClickListener {
            // Read when tapped, so it reflects moves made since the row was bound.
            val pos = holder.adapterPosition
            // Setting every item, not just the tapped one, is what keeps a single selection; for
            // example, tapping position 2 after 0 sets 0 false and 2 true.
            list.forEachIndexed { i, item -> item.isSelected = i == pos }
            notifyDataSetChanged()
            listener?.onItemClickListener(pos)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById(R.id.tv_problem_name) as TextView
    }
}
