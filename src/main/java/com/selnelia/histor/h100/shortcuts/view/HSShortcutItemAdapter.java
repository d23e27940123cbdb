/*
 * A RecyclerView adapter that shows a header row followed by shortcut rows, with an edit mode in
 * which rows can be deleted and dragged. The list that is displayed is mTotalData. Index 0 is a
 * placeholder bean for the header, and the rest hold the same bean objects as mShortcuts. Pressing
 * edit deep-copies mTotalData into mTmpShortcuts. Cancel rebuilds both lists from that snapshot,
 * and finish commits the current order and reports deletions and order through IWidgetOnClick. The
 * end of each drag stores the row order in mTmpSortShortcuts, and setShortcuts uses it to re-sort
 * the snapshot when new data arrives during an edit. Position 0 is typed as a header only after
 * addHeaderView has set mHeaderView.
 */
package com.selnelia.histor.h100.shortcuts.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.h100.shortcuts.HSShortcutUtil;
import com.selnelia.histor.h100.shortcuts.data.HSShortcutBean;
import com.selnelia.histor.utils.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HSShortcutItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed as the payload to notifyItemChanged, so onBindViewHolder takes its partial-refresh
     * branch instead of running a full bindView.
     */
    private static final String PAYLOAD = "payloadTag";
    /**
     * Holds the shortcut id of the row whose delete confirmation is open, or -1 when none is open;
     * resetFocus reads it to close that row when another row is touched.
     */
    private int curFocus = -1;
    private LayoutInflater inflater;
    private OnStartDragListener mStartDragListener;
    /**
     * Backs getItemCount and every adapter position; element 0 is always the header placeholder,
     * so item beans start at index 1.
     */
    private List<HSShortcutBean> mTotalData;
    private List<HSShortcutBean> mShortcuts;
    private List<HSShortcutBean> mDefaultShortcuts;
    private Context mContext;
    private static final int TYPE_HEADER = 0x01;
    private static final int TYPE_ITEM = 0X02;
    private View mHeaderView; //头布局
    private IWidgetOnClick mIWidgetOnClick;
    public enum SortState {IDLE, ING}
    private SortState mSortState = SortState.IDLE;
    /**
     * Collects the beans removed with the delete button since the last edit press; it is cleared
     * on each edit press and handed to onFinishClick.
     */
    private List<HSShortcutBean> mDeleteShortcuts;
    /**
     * Holds the committed row order without the placeholder; the edit press sets it to the order
     * before editing, and finish sets it to the edited order.
     */
    private List<HSShortcutBean> mSortShortcuts;
    /**
     * Deep copy of the row order after the latest drag ends, written by onItemClear.
     */
    private List<HSShortcutBean> mTmpSortShortcuts;
    /**
     * Deep-copied snapshot of mTotalData, placeholder included, taken when edit is pressed; cancel
     * and setOriginalShortcuts restore the lists from it.
     */
    private List<HSShortcutBean> mTmpShortcuts;
    /**
     * Found inside the header view by addHeaderView; refreshHeader dereferences it, so it needs
     * addHeaderView to have run first.
     */
    private RelativeLayout rlHeaderOperate;

    public HSShortcutItemAdapter(Context context, OnStartDragListener startDragListener) {
        this.mContext = context;
        this.mStartDragListener = startDragListener;
        mTotalData = new ArrayList<>();
        mShortcuts = new ArrayList<>();
        mDefaultShortcuts = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public SortState getmSortState() {
        return mSortState;
    }

    /**
     * Rebuilds the displayed lists from the given list. A null or empty list leaves only the
     * placeholder, so getItemCount returns 1, and this method sends no change notification in that
     * case.
     */
    public void setShortcuts(List<HSShortcutBean> shortcuts) {
        if (mTotalData != null) {
            mTotalData.clear();
        }
        if (mShortcuts != null) {
            mShortcuts.clear();
        }
        if (mDefaultShortcuts != null) {
            mDefaultShortcuts.clear();
        }
        // The type-1 placeholder takes index 0 so that mTotalData positions line up with the
        // header row, shifting each shortcut one index past its place in mShortcuts.
        HSShortcutBean bean = new HSShortcutBean();
        bean.setType(1);
        mTotalData.add(bean);
        if (shortcuts != null && shortcuts.size() != 0) {
            mDefaultShortcuts = new ArrayList<>();
            mShortcuts.addAll(shortcuts);
            mDefaultShortcuts.addAll(shortcuts);
            mTotalData.addAll(mShortcuts);
            // This runs only when both a drag order and an edit snapshot exist. The new data is
            // re-sorted by the committed order (mSortShortcuts), or by the last drag order when
            // that is null. The snapshot is then rebuilt with the placeholder in front, so a later
            // cancel restores the new beans in the arranged order.
            if (mTmpSortShortcuts != null && mTmpSortShortcuts.size() > 0 && mTmpShortcuts != null && mTmpShortcuts.size() > 0) {
                try {
                    List<HSShortcutBean> tmpList = HSShortcutUtil.deepCopy(mShortcuts);
                    List<HSShortcutBean> snapshot = new ArrayList<>();
                    snapshot.add(bean);
                    snapshot.addAll(HSShortcutUtil.sortOriginalShortcuts(mSortShortcuts == null? mTmpSortShortcuts: mSortShortcuts, tmpList));
                    mTmpShortcuts = HSShortcutUtil.deepCopy(snapshot);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Performs the same restore as the cancel button but leaves mSortState and the listener alone;
     * it dereferences mTmpShortcuts, so an edit press must have created it.
     */
    public void setOriginalShortcuts() {
        if(!mTmpShortcuts.isEmpty())
        {
            try {
                if (mTotalData != null) {
                    mTotalData.clear();
                }
                mTotalData = HSShortcutUtil.deepCopy(mTmpShortcuts);
                if (mShortcuts != null) {
                    mShortcuts.clear();
                }
                // Everything after the placeholder becomes mShortcuts; with only the placeholder
                // left, subList(1, 1) gives an empty list.
                mShortcuts = new ArrayList<>(mTotalData.subList(1, mTotalData.size()));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Updates name, path and time in place on the first bean whose id matches. mShortcuts holds
     * the same objects as mTotalData, so the displayed row sees the change without the list being
     * rebuilt.
     */
    public void refreshCurrentShortcuts(HSShortcutBean bean) {
        if (mShortcuts.isEmpty()) {
            return;
        }
        for (int i = 0; i < mShortcuts.size(); i++) {
            if (mShortcuts.get(i).getShortcutId() == bean.getShortcutId()) {

                mShortcuts.get(i).setShortcutName(bean.getShortcutName());
                mShortcuts.get(i).setShortcutPath(bean.getShortcutPath());
                mShortcuts.get(i).setTime(bean.getTime());
                //刷新item
                int realIndex = mHeaderView == null ? i : i + 1;
                // Sending the payload routes the rebind to refreshTargetView rather than a full
                // bindView; the break stops after the first match.
                notifyItemChanged(realIndex, PAYLOAD);
                break;
            }
        }
    }

    /**
     * Shows the header's operate area only while there is at least one shortcut.
     */
    public void refreshHeader() {
        if (mShortcuts != null && mShortcuts.size() != 0) {
            rlHeaderOperate.setVisibility(View.VISIBLE);
        } else {
            rlHeaderOperate.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode and rebinds every row, without restoring the snapshot or notifying the
     * listener.
     */
    public void refresh() {
        mSortState = SortState.IDLE;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
    }


    /**
     * A header row reuses the single mHeaderView instead of inflating a layout, while every item
     * row inflates its own shortcut_item view.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        //进行判断显示类型，来创建返回不同的View
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(mHeaderView);
        }
        //进行对应的布局加载
        View v = inflater.inflate(R.layout.shortcut_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(v);

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView binds through this payload overload. Position indexes mTotalData directly
        // because the placeholder already occupies index 0. An empty payload list gives a full
        // bind, and a non-empty one (only PAYLOAD is sent here) goes to refreshTargetView.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView();
        } else {
            getRealPosition(holder);
            if (payloads.isEmpty()) {
                ((ItemViewHolder) holder).bindView(position);
            } else {
                ((ItemViewHolder) holder).refreshTargetView(mTotalData.get(position));
            }

        }
    }


    /**
     * Maps a layout position to an index in mShortcuts by dropping the header row. For example,
     * position 3 becomes 2 when a header view is set.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        //根据需要分别显示不同类型的Item
        if (mHeaderView != null) {
            if (position == 0) {
                return TYPE_HEADER;
            }
        }
        return TYPE_ITEM;
    }

    /**
     * The count includes the placeholder, so it is one more than the number of shortcuts.
     */
    @Override
    public int getItemCount() {
        return mTotalData != null ? mTotalData.size() : 0;
    }

    public List<HSShortcutBean> getTotalData() {
        return mTotalData;
    }
    public List<HSShortcutBean> getShortcutsData() {
        return mShortcuts;
    }

    /**
     * The placeholder is already counted by getItemCount, so notifyItemInserted(0) only tells the
     * list to rebind position 0 as a header.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
        rlHeaderOperate = mHeaderView.findViewById(R.id.rl_operate);
        notifyItemInserted(0);
    }


    /**
     * Header row whose edit, cancel and finish buttons switch mSortState and drive the snapshot,
     * restore and commit steps of the edit session.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_edit)
        TextView tvEdit;
        @BindView(R.id.tv_cancel)
        TextView tvCancel;
        @BindView(R.id.tv_finish)
        TextView tvFinish;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvEdit.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
            tvFinish.setOnClickListener(this);
            // Called here so the buttons match the current state before the first bind.
            refreshState();
        }

        public void bindView() {
            refreshState();
        }

        /**
         * In IDLE only edit is shown; in ING edit is hidden and cancel and finish are shown.
         */
        private void refreshState() {
            if (mSortState == SortState.IDLE) {
                tvEdit.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.GONE);
                tvFinish.setVisibility(View.GONE);
            } else {
                tvEdit.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                tvFinish.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_edit:
                    // Edit press: enters sort mode, empties the deletion list and takes a fresh
                    // snapshot to restore on cancel.
                    mSortState = SortState.ING;
                    if (mDeleteShortcuts == null) {
                        mDeleteShortcuts = new ArrayList<>();
                    } else {
                        mDeleteShortcuts.clear();
                    }
                    if(mTmpShortcuts == null)
                    {
                        mTmpShortcuts = new ArrayList<>();
                    } else {
                        mTmpShortcuts.clear();
                    }

                    try {
                        // The snapshot keeps the placeholder at index 0, which is why every
                        // restore rebuilds mShortcuts from subList(1, size).
                        mTmpShortcuts = HSShortcutUtil.deepCopy(mTotalData);
                        // Starts the committed order at the order before editing, so setShortcuts
                        // can sort incoming data by it during this session.
                        mSortShortcuts = new ArrayList<>(mTotalData.subList(1, mTotalData.size()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (mIWidgetOnClick != null) {
                        mIWidgetOnClick.onEditClick();
                    }
                    refreshState();
                    // Rebinds every row so refreshView shows the delete and drag controls.
                    notifyDataSetChanged();
                    break;
                case R.id.tv_cancel:
                    mSortState = SortState.IDLE;
                    refreshState();
                    notifyDataSetChanged();
                    // Rebuilds mTotalData and mShortcuts from the edit snapshot, which drops the
                    // deletions and drags made since edit was pressed.
                    if(!mTmpShortcuts.isEmpty())
                    {
                        try {
                            if (mTotalData != null) {
                                mTotalData.clear();
                            }
                            mTotalData = HSShortcutUtil.deepCopy(mTmpShortcuts);
                            if (mShortcuts != null) {
                                mShortcuts.clear();
                            }
                            mShortcuts = new ArrayList<>(mTotalData.subList(1, mTotalData.size()));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        notifyDataSetChanged();

                    }
                    if (mIWidgetOnClick != null) {
                        mIWidgetOnClick.onCancelClick();

                    }
                    break;
                // Finish press: the rows as currently shown, minus the placeholder, become the
                // committed order and the new mShortcuts.
                case R.id.tv_finish:
                    mSortState = SortState.IDLE;
                    if (mSortShortcuts != null) {
                        mSortShortcuts.clear();
                    }
                    mSortShortcuts = new ArrayList<>(mTotalData.subList(1, mTotalData.size()));
                    if (mShortcuts != null) {
                        mShortcuts.clear();
                    } else {
                        mShortcuts = new ArrayList<>();
                    }
                    // mShortcuts gets its own list holding the same beans, so clearing
                    // mSortShortcuts on the next finish does not empty it.
                    mShortcuts.addAll(mSortShortcuts);
                    if (mIWidgetOnClick != null) {
                        mIWidgetOnClick.onFinishClick(mDeleteShortcuts, mSortShortcuts);
                    }
                    refreshState();
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Shortcut row that shows name, time and icon, and in edit mode offers a two-step delete and a
     * drag handle.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.iv_del)
        ImageView ivDel;
        @BindView(R.id.iv_file)
        ImageView ivFile;
        @BindView(R.id.iv_data_protect)
        ImageView ivDataProtect;
        @BindView(R.id.ll_file)
        LinearLayout llFile;
        @BindView(R.id.rl_operate)
        RelativeLayout rlOperate;
        @BindView(R.id.rl_drag)
        RelativeLayout rlDrag;
        @BindView(R.id.tv_del)
        TextView tvDel;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_time)
        TextView tvTime;

        public ItemViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Position indexes mTotalData, whose index 0 is the placeholder, so item rows start at 1.
         */
        public void bindView(int position) {
            HSShortcutBean shortcut = mTotalData.get(position);
            tvName.setText(shortcut.getShortcutName());
            try {
                // The stored time is multiplied by 1000 before formatting. For example, 1600000000
                // becomes 1600000000000. A time that is not numeric throws, which is caught below,
                // and the icon step is then skipped too.
                tvTime.setText(ToolUtils.dataTransferForH100i(mContext, Long.valueOf(shortcut.getTime()) * 1000, "yyyy-MM-dd HH:mm"));
                String ico = shortcut.getImage();
                if (!TextUtils.isEmpty(ico)) {
                    // Four fixed icon names map to set mipmaps, and three of them show the
                    // data-protect badge. Any other name is looked up as a mipmap resource of the
                    // same name, and getIdentifier returns 0 when none exists.
                    switch (ico) {
                        case "cg_folder_read_only":
                            ivFile.setImageResource(R.mipmap.folder);
                            ivDataProtect.setVisibility(View.VISIBLE);
                            break;
                        case "folder_down_backup":
                            ivFile.setImageResource(R.mipmap.folder_down);
                            ivDataProtect.setVisibility(View.VISIBLE);
                            break;
                        case "folder_xunlei":
                            ivFile.setImageResource(R.mipmap.folder_xunlei);
                            ivDataProtect.setVisibility(View.GONE);
                            break;
                        case "folder_xunlei_backup":
                            ivFile.setImageResource(R.mipmap.folder_xunlei);
                            ivDataProtect.setVisibility(View.VISIBLE);
                            break;
                        default:
                            ivFile.setImageResource(mContext.getResources().getIdentifier(ico, "mipmap", mContext.getPackageName()));
                            ivDataProtect.setVisibility(View.GONE);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Applies the control visibility for the current mode before the listeners are
            // attached.
            refreshView(shortcut);
            // The listeners are recreated on every bind and capture this row's bean, so they act
            // on the bean shown even after the holder is recycled.
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first step of delete reveals the confirmation text and makes this row
                    // the focused one; resetFocus closes any other row's open confirmation.
                    resetFocus(shortcut.getShortcutId());
                    ivDel.setVisibility(View.GONE);
                    tvDel.setVisibility(View.VISIBLE);
                    rlDrag.setVisibility(View.VISIBLE);
                    curFocus = shortcut.getShortcutId();
                }
            });
            tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetFocus(shortcut.getShortcutId());
                    // Removes the bean from both lists by equality, then records it for
                    // onFinishClick. The delete icon is visible only in sort mode, which is
                    // entered by the edit press that creates mDeleteShortcuts.
                    mShortcuts.remove(shortcut);
                    mTotalData.remove(shortcut);
                    mDeleteShortcuts.add(shortcut);
                    notifyDataSetChanged();
                    curFocus = -1;
                }
            });

            // If the confirmation is open, a touch on the handle closes it. Otherwise an
            // ACTION_DOWN starts a drag through the listener. Returning false leaves the event
            // unconsumed.
            rlDrag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (tvDel.getVisibility() == View.VISIBLE) {
                        ivDel.setVisibility(View.VISIBLE);
                        rlDrag.setVisibility(View.VISIBLE);
                        tvDel.setVisibility(View.GONE);
                        curFocus = -1;
                    } else {
                        resetFocus(shortcut.getShortcutId());
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            mStartDragListener.onStartDrag(ItemViewHolder.this);
                        }
                    }

                    return false;
                }
            });

            // In IDLE a tap opens the shortcut through the listener; in sort mode it only closes
            // this row's open confirmation.
            llFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetFocus(shortcut.getShortcutId());

                    if (mSortState == SortState.IDLE) {
                        if (mIWidgetOnClick != null) {
                            mIWidgetOnClick.onItemClick(shortcut);
                        }

                    } else if (tvDel.getVisibility() == View.VISIBLE) {
                        ivDel.setVisibility(View.VISIBLE);
                        rlDrag.setVisibility(View.VISIBLE);
                        tvDel.setVisibility(View.GONE);
                        curFocus = -1;
                    }

                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetFocus(shortcut.getShortcutId());
                }
            });
        }

        /**
         * IDLE hides every edit control. Sort mode shows the operate area, handle and delete icon
         * with the confirmation hidden, so any rebind closes an open confirmation.
         */
        private void refreshView(HSShortcutBean history) {
            if (mSortState == SortState.IDLE) {
                rlOperate.setVisibility(View.GONE);
                ivDel.setVisibility(View.GONE);
                tvDel.setVisibility(View.GONE);
                rlDrag.setVisibility(View.GONE);
            } else {
                rlOperate.setVisibility(View.VISIBLE);
                rlDrag.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.VISIBLE);
                tvDel.setVisibility(View.GONE);
            }
        }

        private void refreshTargetView(HSShortcutBean shortcut) {
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores it.
            rootView.setAlpha(0.5f);
        }

        @Override
        public void onItemClear() {
            // Builds a new list from the subList view before copying, giving mTmpSortShortcuts the
            // row order after the drag without the placeholder.
            List<HSShortcutBean> shortcuts = mTotalData.subList(1, mTotalData.size());
            try {
                mTmpSortShortcuts  = HSShortcutUtil.deepCopy(new ArrayList<>(shortcuts));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            rootView.setAlpha(1.0f);

        }
    }

    /**
     * Acts only in sort mode when a different row holds focus. It rebinds that row, whose
     * refreshView hides its confirmation, and clears curFocus. For example, with curFocus 7 and a
     * touch on id 9, the row with id 7 is rebound and curFocus becomes -1.
     */
    private void resetFocus(int shortcutId) {
        if (mSortState == SortState.ING) {
            if (curFocus != -1 && curFocus != shortcutId) {
                for (int i = 0; i < mTotalData.size(); i++) {
                    if (mTotalData.get(i).getShortcutId() == curFocus) {
                        KLog.e(curFocus + " " + shortcutId + " " + i);
                        notifyItemChanged(i);
                        curFocus = -1;
                    }
                }

            }
        }
    }

    /**
     * A single listener is kept, and a later call replaces it; every callback site checks it for
     * null first.
     */
    public void addIWidgetOnClickListener(IWidgetOnClick iWidgetOnClick) {
        this.mIWidgetOnClick = iWidgetOnClick;

    }
}
