/*
 * Item count and binding share one layout: positions below the list size show pictures, and the
 * one extra position shows the add cell. Taps go out through OnClickListener: the add cell calls
 * addOnClick, and a picture's delete icon calls deleteOnClick with its current adapter position.
 * The adapter never changes the list itself.
 */
package com.selnelia.histor.feedback

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.selnelia.histor.R
import com.selnelia.histor.feedback.bean.FeedbackPictureBean
import java.io.File

/** Feedback picture grid: the chosen pictures, then an "add" cell while fewer than four are chosen. */
class FeedbackPictureAdapter(
    private val context: Context,
    private val list: ArrayList<FeedbackPictureBean>?
) : RecyclerView.Adapter<FeedbackPictureAdapter.ViewHolder>() {

    private var listener: OnClickListener? = null

    interface OnClickListener {
        fun addOnClick()
        fun deleteOnClick(position: Int)
    }

    fun setClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        val size = list?.size ?: 0
        // For example, 2 pictures give 3 items, the last being the add cell; 4 or more give
        // exactly the list size, and a null list gives 1, only the add cell.
        return if (size < MAX_PICTURES) size + 1 else size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feedback_picture, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list counts as empty, so position 0 is then the add cell.
        if (position >= (list?.size ?: 0)) {
            holder.ivPicture.setImageResource(R.mipmap.feedback_add_picture)
            holder.ivDelete.visibility = View.GONE
            holder.ivPicture.setOnClickListener { listener?.addOnClick() }
        } else {
            Glide.with(context).load(File(list!![position].path)).centerCrop().into(holder.ivPicture)
            holder.ivDelete.visibility = View.VISIBLE
            // Holders are recycled, so a holder that last showed the add cell would otherwise
            // still call addOnClick when its picture is tapped.
            holder.ivPicture.setOnClickListener(null)
            // adapterPosition is read at tap time rather than at bind time, so the index stays
            // right after earlier items were removed; it is NO_POSITION (-1) while the holder is
            // being removed.
            holder.ivDelete.setOnClickListener { listener?.deleteOnClick(holder.adapterPosition) }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPicture = view.findViewById(R.id.iv_feedback_picture) as ImageView
        val ivDelete = view.findViewById(R.id.iv_feedback_delete) as ImageView
    }

    companion object {
        const val MAX_PICTURES = 4
    }
}
