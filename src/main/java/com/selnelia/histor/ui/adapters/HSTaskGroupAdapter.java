/*
 * Maps a list of task groups onto one flat run of positions, each group taking a header position
 * followed by one per task. Count, view type and binding recompute positions from mGroups on each
 * call with no cached index, so changes to the groups or their task lists show after a notify.
 * Task rows take name and progress from either of two info types, and in edit mode a click flips
 * the task's selected flag and reports it.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnelia.histor.R;
import com.selnelia.histor.transferlist.HSTaskManageInfo;
import com.selnelia.histor.transferlist.HSTransferGroup;
import com.selnelia.histor.transferlist.internalcopy.db.HSInternalTaskInfo;
import com.selnelia.histor.transferlist.transferPart.db.HSTransferInfo;

import java.util.List;

/**
 * The device-internal copy tasks in two groups ("transferring", "finished"): a header row per
 * group with its count, then one row per task with its name and progress. In edit mode each task
 * row has a check box; toggling it goes to OnDataSelelctListener.
 */
public class HSTaskGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDataSelelctListener {
        void selectData(HSTaskManageInfo taskManageInfo);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TASK = 1;

    private final Context mContext;
    /**
     * Held by reference, not copied.
     */
    private final List<HSTransferGroup> mGroups;
    private OnDataSelelctListener mListener;
    /**
     * Set through refresh, which rebinds all rows; the click handlers read it at click time.
     */
    private boolean isEdit;

    public HSTaskGroupAdapter(Context context, List<HSTransferGroup> groups) {
        mContext = context;
        mGroups = groups;
    }

    public void addOnItemSelectListener(OnDataSelelctListener listener) {
        mListener = listener;
    }

    public void refresh(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    /** The group header (Integer group index) or the task at an adapter position. */
    private Object itemAt(int position) {
        // Each group takes 1 + its task count positions. Example: groups with 2 and 1 tasks give
        // header 0, tasks 1–2, header 3 (returned as Integer 1) and task 4; a position past the
        // last group returns null.
        for (int g = 0; g < mGroups.size(); g++) {
            if (position == 0) {
                return g;
            }
            position--;
            List<HSTaskManageInfo> tasks = mGroups.get(g).getTaskManageLists();
            if (position < tasks.size()) {
                return tasks.get(position);
            }
            position -= tasks.size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (HSTransferGroup group : mGroups) {
            // Plus one per group for its header row, so an empty group still shows a header.
            count += 1 + group.getTaskManageLists().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Null from itemAt is not an Integer, so an out-of-range position counts as a task row.
        return itemAt(position) instanceof Integer ? TYPE_HEADER : TYPE_TASK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_task_group_header, parent, false);
            return new HeaderHolder(view, (TextView) view.findViewById(R.id.tv_task_group_name));
        }
        View view = inflater.inflate(R.layout.item_task_group_task, parent, false);
        return new TaskHolder(view, (TextView) view.findViewById(R.id.tv_task_name),
                (ProgressBar) view.findViewById(R.id.pb_task_progress), (ImageView) view.findViewById(R.id.iv_task_choice));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = itemAt(position);
        if (holder instanceof HeaderHolder) {
            // The header's Integer is the group index into mGroups.
            HSTransferGroup group = mGroups.get((Integer) item);
            ((HeaderHolder) holder).tvName.setText(group.getGroupName() + " (" + group.getTaskManageLists().size() + ")");
            return;
        }
        final HSTaskManageInfo task = (HSTaskManageInfo) item;
        TaskHolder h = (TaskHolder) holder;
        Object info = task.getTransferInfo();
        if (info instanceof HSInternalTaskInfo) {
            h.tvName.setText(((HSInternalTaskInfo) info).getTaskFileName());
            // Internal copy tasks get no fraction here: the bar is full when the status equals 4
            // and empty otherwise.
            h.pbProgress.setProgress(((HSInternalTaskInfo) info).getTaskStatus() == 4 ? 100 : 0);
        } else if (info instanceof HSTransferInfo) {
            h.tvName.setText(((HSTransferInfo) info).getTaskFileName());
            // A transfer info's progress value is truncated to int.
            h.pbProgress.setProgress((int) ((HSTransferInfo) info).getProgress());
        }
        // Visibility and check image are set on every bind, so refresh(edit) shows or hides them
        // on all task rows.
        h.ivChoice.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        h.ivChoice.setImageResource(task.isSelected() ? R.drawable.choose_file_selector : R.drawable.unchoose_file_selector);
        // Clicks outside edit mode are ignored; in edit mode the flag flips, the row is rebound at
        // its current adapter position, and the listener receives the task after the flip so it
        // reads the new state.
        h.itemView.setOnClickListener(v -> {
            if (!isEdit) {
                return;
            }
            task.setSelected(!task.isSelected());
            notifyItemChanged(h.getAdapterPosition());
            if (mListener != null) {
                mListener.selectData(task);
            }
        });
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvName;

        HeaderHolder(View itemView, TextView tvName) {
            super(itemView);
            this.tvName = tvName;
        }
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ProgressBar pbProgress;
        final ImageView ivChoice;

        TaskHolder(View itemView, TextView tvName, ProgressBar pbProgress, ImageView ivChoice) {
            super(itemView);
            this.tvName = tvName;
            this.pbProgress = pbProgress;
            this.ivChoice = ivChoice;
        }
    }
}
