/*
 * Shows data-protection tasks in a RecyclerView list, where header rows group task rows and each
 * task row is drawn by a holder chosen from the task's numeric status. getItemViewType maps each
 * entry of the shared task list to a view-type constant. onCreateViewHolder inflates the matching
 * layout and registers the adapter as the row's click and long-click listener. onBindViewHolder
 * fills the holder from the entry and stores the row position in the view's tag. Row clicks go,
 * with that tag, to externally registered listeners, while the operate buttons and error rows post
 * EventBus messages or send close requests themselves.
 */
package com.selnelia.histor.transferlist.dataprotect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.EventProtectBean;
import com.selnelia.histor.constants.PathConstants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.interfaces.Callback;
import com.selnelia.histor.mvvm.base.UtilKt;
import com.selnelia.histor.mvvm.repository.OperateManager;
import com.selnelia.histor.ui.view.CircleProgressView;
import com.selnelia.histor.ui.view.CustomDialog;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.HSH100Util;
import com.selnelia.histor.utils.StringUtil;
import com.selnelia.histor.utils.ToastUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements both click interfaces itself, so one listener instance serves every inflated row; the
 * clicked row's position comes from the view tag, not from the holder.
 */
public class DataProtectItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * View-type constants returned by getItemViewType; HEADER is 0 and the task types use distinct
     * large values, so none collides with it.
     */
    public static final int HEADER = 0;
    public static final int PROTECT_ING = 1111;
    public static final int PROTECT_DONE = 11112;
    public static final int PROTECT_PAUSED  = 11113;
    public static final int PROTECT_ERROR = 11114;
    public static final int PROTECT_WAITING = 11115;

    /**
     * Only one click listener and one long-click listener are kept; each add method replaces the
     * previous one rather than adding to a list.
     */
    private OnRecyclerItemClickListener mOnItemClickListener;
    private OnRecyclerItemLongClickListener mOnItemLongClickListener;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Rows in display order, headers and tasks mixed; the constructor stores the caller's list
     * reference, so changes the caller makes appear here once the adapter is notified.
     */
    private List<HSTaskManageBAndPBean> mTaskManage;
    private boolean mIsSelect = false;
    /**
     * Set once in the constructor from HSH100Util.isH100NewVersion with a fixed build string; it
     * chooses how ProtectDoneViewHolder turns the done time into text.
     */
    private final boolean h100NewVersion;

    /**
     * Keeps the inflater and context for the holders, which are inner classes and read mContext
     * and h100NewVersion from this adapter.
     */
    public DataProtectItemAdapter(Context context, List<HSTaskManageBAndPBean> tasks) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mTaskManage = tasks;
        h100NewVersion = HSH100Util.isH100NewVersion(context, "V1.1.0_Build_170913");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Every branch inflates a layout, wraps it in its holder and registers the adapter for
        // clicks. Headers use their own layout, done rows the finished layout, and running,
        // waiting, paused and error rows share the transfer layout.
        if (viewType == HEADER) {
            View view = inflater.inflate(R.layout.item_taskmanager_protect_header, parent, false);
            holder = new DataProtectItemAdapter.HeaderViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if(viewType == PROTECT_ING){
            View view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new DataProtectItemAdapter.ProtectingViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }else if(viewType == PROTECT_WAITING){
            View view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new DataProtectItemAdapter.ProtectWaitingViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }else if(viewType == PROTECT_DONE){
            View view = inflater.inflate(R.layout.item_taskmanager_finished, parent, false);
            holder = new DataProtectItemAdapter.ProtectDoneViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        } else if(viewType == PROTECT_PAUSED){
            View view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new DataProtectItemAdapter.ProtectPausedViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }else if(viewType == PROTECT_ERROR){
            View view = inflater.inflate(R.layout.item_taskmanager_transfer, parent, false);
            holder = new DataProtectItemAdapter.ProtectErrorViewHolder(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }
        // Null only for a viewType outside the six constants, which getItemViewType never returns
        // because every status falls to some type.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty or null list, or a position at or past its size, leaves the holder unbound, so
        // its views and tag keep what they held before.
        if (mTaskManage!=null&&mTaskManage.size()>0&&position < mTaskManage.size()) {
            // Read for every row, headers included; the header branch ignores it and binds the
            // whole entry instead.
            HSTaskProtectItemBean pb = mTaskManage.get(position).gethSTaskProtectItemBean();
            if (holder instanceof ProtectingViewHolder) {
                ((ProtectingViewHolder) holder).bindData(pb);
                // The tag holds the adapter position at bind time and is what onClick and
                // onLongClick cast back to int, so each branch must set it.
                holder.itemView.setTag(position);
            } else if(holder instanceof ProtectWaitingViewHolder){
                ((ProtectWaitingViewHolder)holder).bindData(pb);
                holder.itemView.setTag(position);
            }
             else if (holder instanceof ProtectDoneViewHolder) {
                ((ProtectDoneViewHolder) holder).bindData(pb);
                holder.itemView.setTag(position);
            } else if(holder instanceof ProtectErrorViewHolder){
                ((ProtectErrorViewHolder) holder).bindData(pb);
                holder.itemView.setTag(position);
            } else if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bindData(mTaskManage.get(position));
                holder.itemView.setTag(position);
            }else if(holder instanceof ProtectPausedViewHolder){
                ((ProtectPausedViewHolder)holder).bindData(pb);
                holder.itemView.setTag(position);
            }
        }


    }

    /**
     * Header entries win before any status is read; after that, status 0 is running, 3 waiting, 4
     * done, 2 paused and 5 error.
     */
    @Override
    public int getItemViewType(int position) {
        if (mTaskManage.get(position).isHeader()) {
            return HEADER;
        }else{
                HSTaskProtectItemBean mHSTaskProtectItemBean = mTaskManage.get(position).gethSTaskProtectItemBean();
                if (mHSTaskProtectItemBean.getTask_status() == 0) {
                    return PROTECT_ING;
                }else if(mHSTaskProtectItemBean.getTask_status() ==3){
                    return PROTECT_WAITING;
                }else if(mHSTaskProtectItemBean.getTask_status() ==4){
                    return PROTECT_DONE;
                }else if(mHSTaskProtectItemBean.getTask_status() ==2){
                    return PROTECT_PAUSED;
                }else if(mHSTaskProtectItemBean.getTask_status() ==5){
                    return PROTECT_ERROR;
                }else{
                    // Any other status, for example 1 or a negative value, is also drawn as an
                    // error row.
                    return PROTECT_ERROR;
                }
        }
    }

    @Override
    public int getItemCount() {
        // Gives the same result as size() in both cases, since an empty list has size 0.
        return mTaskManage.isEmpty()? 0:mTaskManage.size();
    }

    /**
     * Forwards the click with the whole list and the tagged position, and does nothing when no
     * listener has been added. Error rows replace this listener on their itemView in bindData, so
     * their clicks never arrive here.
     */
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The cast unboxes the Integer tag, so the view must have been bound by
            // onBindViewHolder before it is clicked.
            mOnItemClickListener.onItemClick(view, mTaskManage, (int) view.getTag());
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if(mOnItemLongClickListener != null){
            mOnItemLongClickListener.onItemLongClick(view, mTaskManage, (int) view.getTag());
        }
       // Returning false leaves the long press unconsumed by this handler, even when a listener
       // ran.
       return false;
    }

    /**
     * Replaces any earlier click listener; passing null stops forwarding, since onClick checks for
     * null.
     */
    public void addOnItemClickListener(OnRecyclerItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void addOnItemLongClickListener(OnRecyclerItemLongClickListener listener){
        this.mOnItemLongClickListener = listener;
    }

    /**
     * Receives the list the adapter reads, so the position indexes directly into the rows on
     * screen.
     */
    public interface OnRecyclerItemClickListener{
        void onItemClick(View view, List<HSTaskManageBAndPBean> data, int position);
    }

    public interface OnRecyclerItemLongClickListener{
        void onItemLongClick(View view, List<HSTaskManageBAndPBean> data, int position);
    }

    /**
     * Holder for a running task: a progress circle, transferred and total sizes, and a pause
     * button.
     */
    public class ProtectingViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgFile; private TextView tvFileName;
        private TextView tvFromTo; private LinearLayout llTransferError;
        private TextView tvTaskProcess;
        private ImageView imgOperate;
        RelativeLayout rlOperate;
        CircleProgressView circleProgressBar;

        /**
         * Looks up views once per inflated view; the ids come from the transfer layout, which the
         * waiting, paused and error holders also use.
         */
        public ProtectingViewHolder(View itemView) {
            super(itemView);
            imgFile  = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            llTransferError = itemView.findViewById(R.id.ll_transfer_error);
            imgOperate = itemView.findViewById(R.id.img_operate);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);

        }

        /**
         * Turns completed and total size into a whole percentage. For complete 512 and total 2048,
         * the float division gives 0.25, times 100 is 25.0, and the int cast passes 25; for 1 of 3
         * it gives 33.33, which becomes 33.
         */
        public void  bindData(HSTaskProtectItemBean pb) {
            float progress = 0;
            if (pb.getTotal_size() != 0) { //分母为0出错了。
                progress = (float) pb.getComplete_size() / pb.getTotal_size() * 100;
            }
            // The int cast truncates, so a task at 99.9 percent shows 99 until the completed size
            // reaches the total.
            circleProgressBar.setProgress((int)progress);

            String path = pb.getPath();
            // The name is set only for a non-null path, so a recycled view keeps its earlier name
            // when the path is null.
            if (path != null) {
                tvFileName.setText(StringUtil.covertSystemFileName(mContext,path, null));
            }
            // Reads as the formatted completed size, a slash, then the formatted total size.
            tvFromTo.setText(HSFileUtil.formatFromSize(pb.getComplete_size())+"/"+HSFileUtil.formatFromSize(pb.getTotal_size()));

            imgOperate.setImageResource(R.mipmap.l_pause_nor);
            Glide.with(mContext).load(R.mipmap.data_protect_folder).into(imgFile);

            // A new listener is set on each bind, so the click acts on the bean of the row now
            // shown, not on one from an earlier bind.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventProtectBean eventProtectBean = new EventProtectBean();
                    // The stop request is posted, keyed by the task id, only while the captured
                    // bean's status is 0, for whichever EventBus subscriber handles
                    // PROTECT_STOP_RUNNING_TASK.
                    if (pb.getTask_status() == 0) {
                        eventProtectBean.setMsgKey("PROTECT_STOP_RUNNING_TASK");
                        eventProtectBean.setMsgValue(pb.getTask_id());
                        EventBus.getDefault().post(eventProtectBean);
                    }
                }
            });

        }
    }

    /**
     * Holder for a queued task: shows the waiting label and hides the operate button and the
     * progress circle.
     */
    public class ProtectWaitingViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgFile; private TextView tvFileName;
        private TextView tvFromTo; private LinearLayout llTransferError;
        private TextView tvTaskProcess;
        private ImageView imgOperate;
        RelativeLayout rlOperate;
        CircleProgressView circleProgressBar;

        public ProtectWaitingViewHolder(View itemView) {
            super(itemView);
            imgFile  = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            llTransferError = itemView.findViewById(R.id.ll_transfer_error);
            imgOperate = itemView.findViewById(R.id.img_operate);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);

        }

        /**
         * Sets the waiting label and hides the button and circle; unlike the running holder, it
         * leaves tvFromTo and the progress value unchanged.
         */
        public void bindData(HSTaskProtectItemBean pb) {
            tvTaskProcess.setText(mContext.getString(R.string.wait_transfer));
            imgOperate.setVisibility(View.GONE);
            circleProgressBar.setVisibility(View.GONE);

            String path = pb.getPath();
            if (path != null) {
                tvFileName.setText(StringUtil.covertSystemFileName(mContext,path, null));
            }

            imgOperate.setImageResource(R.mipmap.l_pause_nor);
            Glide.with(mContext).load(R.mipmap.data_protect_folder).into(imgFile);
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventProtectBean eventProtectBean = new EventProtectBean();
                    if (pb.getTask_status() == 0) {
                        eventProtectBean.setMsgKey("PROTECT_STOP_RUNNING_TASK");
                        eventProtectBean.setMsgValue(pb.getTask_id());
                        EventBus.getDefault().post(eventProtectBean);
                    }
                }
            });

        }
    }

    /**
     * Holder for a paused task: progress as of the pause, a paused label beside the total size,
     * and a start icon.
     */
    public class ProtectPausedViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgFile; private TextView tvFileName;
        private TextView tvFromTo; private LinearLayout llTransferError;
        private TextView tvTaskProcess;
        private ImageView imgOperate;
        RelativeLayout rlOperate;
        CircleProgressView circleProgressBar;

        public ProtectPausedViewHolder(View itemView) {
            super(itemView);
            imgFile  = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            llTransferError = itemView.findViewById(R.id.ll_transfer_error);
            imgOperate = itemView.findViewById(R.id.img_operate);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);

        }

        public void bindData(HSTaskProtectItemBean pb) {
            float progress = 0;
            if (pb.getTotal_size() != 0) { //分母为0出错了。
                progress = (float) pb.getComplete_size() / pb.getTotal_size() * 100;
            }

            circleProgressBar.setProgress((int)progress);

            String path = pb.getPath();
            if (path != null) {
                tvFileName.setText(StringUtil.covertSystemFileName(mContext,path, null));
            }
            // Shows the paused label in place of the completed size, so the line reads paused
            // text, a slash, then the formatted total.
            tvFromTo.setText(mContext.getString(R.string.transfer_pause)+"/"+HSFileUtil.formatFromSize(pb.getTotal_size()));

            imgOperate.setImageResource(R.mipmap.l_begin);
            Glide.with(mContext).load(R.mipmap.data_protect_folder)
                    .into(imgFile);
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventProtectBean eventProtectBean = new EventProtectBean();
                    // Status 2 is the paused state in getItemViewType; the click posts
                    // PROTECT_STOP_PAUSE_TASK with the task id for a subscriber to act on.
                    if (pb.getTask_status() == 2) {
                        eventProtectBean.setMsgKey("PROTECT_STOP_PAUSE_TASK");
                        eventProtectBean.setMsgValue(pb.getTask_id());
                        EventBus.getDefault().post(eventProtectBean);
                    }
                }
            });

        }
    }

    /**
     * Holder for a failed task; it picks an error text from the error tag and, on click, offers to
     * close the protected file through OperateManager.
     */
    public class ProtectErrorViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgFile; private TextView tvFileName;
        private TextView tvFromTo; private ProgressBar progress; private TextView tvTaskProcess;
        private LinearLayout llTransferError;
        private ImageView imgOperate;
        CircleProgressView circleProgressBar;

        public ProtectErrorViewHolder(View itemView) {
            super(itemView);
            imgFile  = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            progress = itemView.findViewById(R.id.progress);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            llTransferError = itemView.findViewById(R.id.ll_transfer_error);
            imgOperate = itemView.findViewById(R.id.img_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);

        }

        public void bindData(HSTaskProtectItemBean pb) {
            // Uses the warning color for this line because here it carries the error text instead
            // of sizes.
            tvFromTo.setTextColor(mContext.getResources().getColor(R.color.warning_text));

            float progress = 0;
            if (pb.getTotal_size() != 0) { //分母为0出错了。
                progress = (float) pb.getComplete_size() / pb.getTotal_size() * 100;
            }
            circleProgressBar.setProgress((int)progress);

            String path = pb.getPath();
            if (path != null) {
                tvFileName.setText(StringUtil.covertSystemFileName(mContext,path, null));
            }

            imgOperate.setImageResource(R.mipmap.error);
            // The progress value is still computed and set above, but the circle is hidden, so
            // error rows show only the error icon.
            circleProgressBar.setVisibility(View.GONE);

            Glide.with(mContext).load(R.mipmap.data_protect_folder).into(imgFile);
            // The tags -402, -403, -404 and -273 get their own strings and are checked before the
            // range test, so -273 never reaches it.
            if (pb.getErrorTag()==-402) {
                tvFromTo.setText(mContext.getString(R.string.task_error_402));
            } else if (pb.getErrorTag()==-403) {
                tvFromTo.setText(mContext.getString(R.string.task_error_403));
            } else if (pb.getErrorTag()==-404) {
                tvFromTo.setText(mContext.getString(R.string.task_error_404));
            } else if (pb.getErrorTag()==-273) {
                tvFromTo.setText(mContext.getString(R.string.file_no_exist));
            } else if (pb.getErrorTag() > -400  && pb.getErrorTag() < -1) {
                tvFromTo.setText(mContext.getString(R.string.task_error_low_400));
            } else {
                tvFromTo.setText(mContext.getString(R.string.transfer_error));
            }
            // Replaces the adapter listener set in onCreateViewHolder, so clicks on error rows
            // open dialogs here and are not forwarded to OnRecyclerItemClickListener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For -404 and -273 the click does nothing and shows no dialog.
                    if (pb.getErrorTag()==-404 || pb.getErrorTag()==-273) {
                        return;
                    }
                    // For -402 the dialog offers to keep waiting, which only dismisses, or to
                    // delete the task, which sends the close request.
                    if(pb.getErrorTag()==-402) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(R.string.protect_file_error_tip402);
                        builder.setPositiveButton(R.string.keep_wait, (di, i) -> di.dismiss())
                                .setNegativeButton(R.string.delete_task, (di, i) -> {
                                    // Asks OperateManager to close protection for this one path.
                                    // DELETE_ERROR_TASK is posted with the task id only on
                                    // success, so a failed request posts no delete event.
                                    OperateManager.Companion.getInstance().sendProtectCloseOneFileReq(pb.getPath(), new Callback<Object>() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            EventProtectBean bean = new EventProtectBean();
                                            bean.setMsgKey("DELETE_ERROR_TASK");
                                            bean.setMsgValue(pb.getTask_id());
                                            EventBus.getDefault().post(bean);
                                        }

                                        @Override
                                        public void onFail() {
                                            // The failure toast goes through the main looper, so
                                            // it is shown on the UI thread whichever thread runs
                                            // the callback.
                                            new Handler(Looper.getMainLooper()).post(()->
                                                    ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.protect_close_fail)));
                                        }
                                    });
                            // The dialog closes right after the request is sent, without waiting
                            // for its result.
                            di.dismiss();
                        });
                        builder.create().show();
                        return;
                    }

                    // Same flow as the -402 case, with the -403 message.
                    if(pb.getErrorTag()==-403) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setMessage(R.string.protect_file_error_tip403);
                        builder.setPositiveButton(R.string.keep_wait, (di, i) -> di.dismiss())
                                .setNegativeButton(R.string.delete_task, (di, i) -> {
                                    OperateManager.Companion.getInstance().sendProtectCloseOneFileReq(pb.getPath(), new Callback<Object>() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            EventProtectBean bean = new EventProtectBean();
                                            bean.setMsgKey("DELETE_ERROR_TASK");
                                            bean.setMsgValue(pb.getTask_id());
                                            EventBus.getDefault().post(bean);
                                        }

                                        @Override
                                        public void onFail() {
                                            new Handler(Looper.getMainLooper()).post(()->
                                                    ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.protect_close_fail)));
                                        }
                                    });
                            di.dismiss();
                        });
                        builder.create().show();
                        return;
                    }


                    // Every other tag, including the range and generic cases, gets a confirm
                    // dialog whose message embeds the error text.
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    // Reads the error text back from tvFromTo, which bindData set above, so the
                    // dialog repeats exactly what the row shows.
                    builder.setMessage(String.format(mContext.getString(R.string.protect_file_error_tip),tvFromTo.getText().toString()));
                    // Confirm sends the same close request as the delete buttons above and posts
                    // DELETE_ERROR_TASK on success; cancel only dismisses.
                    builder.setPositiveButton(R.string.confirm, (di, i) -> {
                        OperateManager.Companion.getInstance().sendProtectCloseOneFileReq(pb.getPath(), new Callback<Object>() {
                            @Override
                            public void onSuccess(Object o) {
                                EventProtectBean bean = new EventProtectBean();
                                bean.setMsgKey("DELETE_ERROR_TASK");
                                bean.setMsgValue(pb.getTask_id());
                                EventBus.getDefault().post(bean);
                            }

                            @Override
                            public void onFail() {
                                new Handler(Looper.getMainLooper()).post(()->
                                        ToastUtil.showShortToast(HSApplication.getInstance().getString(R.string.protect_close_fail)));
                            }
                        });
                        di.dismiss();
                    }).setNegativeButton(R.string.cancel, (di, i) -> di.dismiss());
                    builder.create().show();


                }
            });

        }
    }

    /**
     * Holder for a finished task: name, done icon, last-protected time and total size.
     */
    public class ProtectDoneViewHolder extends RecyclerView.ViewHolder{
        private ImageView imgFile; private TextView tvFileName; private TextView tvFromTo;
        private TextView tvFinishTime; private TextView tvFinishNum; private TextView tvFinishNumber;
        private ImageView imgFinish;

        public ProtectDoneViewHolder(View itemView) {
            super(itemView);
            imgFile  = itemView.findViewById(R.id.img_file);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvFinishTime = itemView.findViewById(R.id.tv_finish_time);
            tvFinishNum  = itemView.findViewById(R.id.tv_finish_number);
            tvFinishNumber = itemView.findViewById(R.id.tv_finish_number);
            imgFinish = itemView.findViewById(R.id.img_finish);
        }

        /**
         * Unlike the other task holders it sets no click listener of its own, so clicks on done
         * rows still go to the adapter's onClick.
         */
        public void bindData(HSTaskProtectItemBean pb) {
            String path = pb.getPath();
            if (path != null) {
                tvFileName.setText(StringUtil.covertSystemFileName(mContext,path, null));
            }

            Glide.with(mContext).load(R.mipmap.data_protect_folder).into(imgFile);

            imgFinish.setImageResource(R.mipmap.task_com);
            tvFinishNumber.setVisibility(View.GONE);
            imgFinish.setVisibility(View.VISIBLE);

            String times = "";
            // The done time is a numeric string. The new-version path treats it as seconds,
            // multiplying by 1000 and formatting with the given pattern, so "120" becomes 120000
            // milliseconds. The other path passes the parsed value unchanged to
            // parseUnixMillisToDate.
            if (h100NewVersion) {
                // Long.parseLong throws NumberFormatException for a null or non-numeric done time,
                // so the bean must carry digits here.
                times =  mContext.getString(R.string.task_recently_sys)+ ToolUtils.dataTransferForH100i(mContext.getApplicationContext(),Long.parseLong(pb.getDone_time())*1000, "yyyy-MM-dd  HH:mm");
            } else {
                times =  mContext.getString(R.string.task_recently_sys)+ToolUtils.parseUnixMillisToDate(Long.parseLong(pb.getDone_time()));
            }
            tvFinishTime.setText(times);

            tvFinishNum.setText(HSFileUtil.formatFromSize(pb.getTotal_size()));

        }
    }

    /**
     * Holder for a group header: an item count, two disk names and an expand arrow.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvHeaderName;
        private TextView disk1;
        private TextView disk2;
        private ImageView imgHeaderArrow;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderName  = itemView.findViewById(R.id.tv_header_name);
            disk1  = itemView.findViewById(R.id.tv_header_disk1);
            disk2 = itemView.findViewById(R.id.tv_header_disk2);
            imgHeaderArrow = itemView.findViewById(R.id.iv_arrow);

        }

        public void bindData(HSTaskManageBAndPBean data) {
            // Fills the protect_file format string with the header's item value.
            tvHeaderName.setText(String.format(UtilKt.getString(R.string.protect_file),data.getHeaderItems()));

            // For "disk_a", root A goes in the first slot and root B in the second; any other disk
            // type swaps them. equals is called on the disk type, so it must not be null.
            if (data.getDiskType().equals("disk_a")) {
                disk1.setText(StringUtil.getDiskNameWithoutNas(PathConstants.ROOT_PATH_NEW_A));
                disk2.setText(StringUtil.getDiskNameWithoutNas(PathConstants.ROOT_PATH_NEW_B));
            }else {
                disk2.setText(StringUtil.getDiskNameWithoutNas(PathConstants.ROOT_PATH_NEW_A));
                disk1.setText(StringUtil.getDiskNameWithoutNas(PathConstants.ROOT_PATH_NEW_B));
            }

            // Down arrow when the group is expanded, up arrow when collapsed; the arrow is
            // reloaded on each bind because the holder may come from a header in the other state.
            if (data.isExpand()) {
                Glide.with(mContext).load(R.mipmap.arrow_down_nor)
                        .into(imgHeaderArrow);
            } else {
                Glide.with(mContext).load(R.mipmap.arrow_up_nor).into(imgHeaderArrow);
            }
        }
    }
}
