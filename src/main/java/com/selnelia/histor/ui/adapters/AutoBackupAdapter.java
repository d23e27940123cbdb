/*
 * A RecyclerView adapter that shows backup tasks from a list of BackupInfo in two row layouts.
 * Types 0 and 4 use BackupingViewHolder and every other type uses AutoViewHolder. Each holder's
 * bindData first resets its views and then applies the layout for the bean's getState() code. It
 * also wires the operate button to pause or resume the task through a singleton: the album backup
 * manager for type 0, the WeChat backup manager for type 4, and HSAutoImportManager for type 3.
 * The list is stored as passed, so the item count and binding always read its current contents.
 */
package com.selnelia.histor.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.backup.HSPhoneAlbumBackupManager;
import com.selnelia.histor.backup.WechatBackupDataManager;
import com.selnelia.histor.constants.Constants;
import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.transferlist.backup.h100andH90.BackupInfo;
import com.selnelia.histor.transferlist.internalcopy.HSAutoImportManager;
import com.selnelia.histor.ui.view.CircleProgressView;
import com.selnelia.histor.utils.HSFileUtil;
import com.selnelia.histor.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AutoBackupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private String TAG = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private List<BackupInfo> mData;
    private Context mContext;
    private onOperateClick onClickListener;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder to choose the
     * row layout.
     */
    private int VIEW_TYPE_BACKUP = 1;
    private int VIEW_TYPE_AUTO = 2;
    /**
     * Holds the position from the most recent onBindViewHolder call, and the adapter-level onClick
     * reports the item at that position. It stays -1 until the first bind.
     */
    private int position = -1;

    public AutoBackupAdapter(Context context, List<BackupInfo> data) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Code 1 inflates the album-style row and any other code inflates the auto-backup row,
        // matching getItemViewType.
        if (viewType == VIEW_TYPE_BACKUP) {
            View view = inflater.inflate(R.layout.item_album_backup, parent, false);
            return new BackupingViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_auto_backup, parent, false);
            return new AutoViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type decides the layout: for example, type 4 returns VIEW_TYPE_BACKUP and
        // type 3 returns VIEW_TYPE_AUTO.
        BackupInfo bean = mData.get(position);
        if (bean.getType() == 0 || bean.getType() == 4) {
            return VIEW_TYPE_BACKUP;
        } else {
            return VIEW_TYPE_AUTO;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.position = position;
        BackupInfo bean = mData.get(position);
        // The holder's class follows the view type, so this check sends each bean to the bindData
        // that matches its layout.
        if (holder instanceof BackupingViewHolder) {
            ((BackupingViewHolder) holder).bindData(bean);
        } else {
            ((AutoViewHolder) holder).bindData(bean);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onClick(View view) {
        // The callback fires only if one is set, and it receives the item and index stored at the
        // last bind.
        if (null != onClickListener) {
            onClickListener.onClick(view, mData.get(position), position);
        }
    }

    /**
     * Row for album (type 0) and WeChat (type 4) backups: a thumbnail, a title that can carry a
     * remaining-count suffix, a status line in tvDate, and a pause/resume button.
     */
    public class BackupingViewHolder extends RecyclerView.ViewHolder {
        private CircleProgressView circleProgressBar;
        private ImageView imgFile;
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvFrom;

        private ImageView imgOperate;
        private TextView tvTaskSpeed;

        private ImageView imgFinish;
        private RelativeLayout rlOperate;

        public BackupingViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvTitle = itemView.findViewById(R.id.tv_from_to);
            tvFrom = itemView.findViewById(R.id.tvFrom);
            tvDate = itemView.findViewById(R.id.tv_date);
            imgOperate = itemView.findViewById(R.id.img_operate);
            tvTaskSpeed = itemView.findViewById(R.id.tv_task_speed);
            imgFinish = itemView.findViewById(R.id.img_finish);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);

        }

        public void bindData(BackupInfo bean) {

            // WeChat backups always show a fixed string in place of the bean's own title.
            if (bean.getType() == 4) {
                tvTitle.setText(mContext.getString(R.string.wechat_backup));
            } else {
                tvTitle.setText(bean.getTitle());
            }

            // These resets clear the text, the error icon, the finished mark and the speed left by
            // an earlier bind of this recycled row, so each state case below only sets what
            // differs.
            tvFrom.setText("");
            circleProgressBar.setProgress(bean.getProgress());
            circleProgressBar.setStatus(true);
            tvDate.setText("");
            tvDate.setCompoundDrawables(null, null, null, null);
            imgFinish.setVisibility(View.GONE);
            rlOperate.setVisibility(View.VISIBLE);
            tvTaskSpeed.setVisibility(View.GONE);

            // Finished tasks (state 4) get a static folder icon. Other album tasks load the bean's
            // file path as a thumbnail, and the current drawable serves as the placeholder so the
            // image does not blank while loading.
            if (bean.getState() == 4) {
                imgFile.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {
                    imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                } else {
                    imgFile.setImageResource(R.mipmap.folder_alb_backup);
                }
            } else {
                imgFile.setVisibility(View.VISIBLE);
                if (bean.getType() == 4) {
                    imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                } else {
                    // On a load error the album folder icon is shown.
                    Glide.with(mContext).load(bean.getFilePath())
                            .placeholder(imgFile.getDrawable())
                            .skipMemoryCache(false)
                            .dontAnimate()
                            .error(R.mipmap.folder_alb_backup)
                            .into(imgFile);
                }
            }

            int state = bean.getState();
            switch (state) {

                // Finished: the operate button is hidden, the finish mark is shown, and the
                // completion time is rewritten from the "yyyy.MM.dd  HH:mm" form, with two spaces,
                // into "yyyy-MM-dd HH:mm".
                case 4:
                    imgFile.setVisibility(View.VISIBLE);
                    if (bean.getType() == 4) {
                        imgFile.setImageResource(R.mipmap.folder_backup_weixin);
                    } else {
                        imgFile.setImageResource(R.mipmap.folder_alb_backup);
                    }
                    imgOperate.setImageResource(R.drawable.translucent);
                    imgOperate.setBackgroundResource(0);
                    tvTaskSpeed.setVisibility(View.GONE);
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
                    // Any exception here, including a failed parse, leaves tvDate empty from the
                    // reset above.
                    try {
                        Date date = sdf_date.parse(bean.getCompleteTime());
                        tvDate.setText(mContext.getString(R.string.task_recently_sys) + ToolUtils.dateToString(date.getTime(), "yyyy-MM-dd HH:mm"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imgFinish.setVisibility(View.VISIBLE);
                    rlOperate.setVisibility(View.GONE);
                    break;

                // Running: the pause icon is shown, and the title gains a remaining-count suffix
                // only when getTotalCount() is non-zero. tvDate shows the completed and total
                // sizes, and tvTaskSpeed shows the network speed per second.
                case 0:
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    if (bean.getType() == 4) {
                        if (bean.getTotalCount()!=0){
                            tvTitle.setText(mContext.getString(R.string.wechat_backup)+ "(" +mContext.getString(R.string.residue,bean.getTotalCount()) + ")");
                        }else {
                            tvTitle.setText(mContext.getString(R.string.wechat_backup));
                        }
                    } else {
                        if (bean.getTotalCount()!=0){
                            tvTitle.setText(bean.getTitle() + "(" +mContext.getString(R.string.residue,bean.getTotalCount()) + ")");
                        }else {
                            tvTitle.setText(bean.getTitle());
                        }
                    }
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(ToolUtils.formatSize(mContext, bean.getCompleteSize()) + "/"
                            + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize()));
                    circleProgressBar.setProgress(bean.getProgress());
                    tvTaskSpeed.setVisibility(View.VISIBLE);
                    tvTaskSpeed.setText(HSFileUtil.formatFromSize(bean.getNetSpeed()) + "/s");
                    imgFinish.setVisibility(View.GONE);
                    rlOperate.setVisibility(View.VISIBLE);
                    circleProgressBar.setProgress(bean.getProgress());
                    break;

                // Paused (states 2 and 6): unlike state 0, the remaining-count suffix is added
                // even when the count is zero. The button switches to the start icon.
                case 2:
                case 6:
                    tvTaskSpeed.setVisibility(View.GONE);
                    if (bean.getType() == 4) {
                        tvTitle.setText(mContext.getString(R.string.wechat_backup)+ "(" +mContext.getString(R.string.residue,bean.getTotalCount()) + ")");
                    } else {
                        tvTitle.setText(bean.getTitle() + "(" +mContext.getString(R.string.residue,bean.getTotalCount()) + ")");
                    }
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(mContext.getString(R.string.transfer_pause));
                    imgOperate.setImageResource(R.mipmap.l_begin);

                    break;

                // Checking: the status shows the checking text and the button keeps the pause
                // icon.
                case 3:
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(mContext.getString(R.string.backup_checking));
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    break;

                // Failure states share one look: warning-colored text after an error icon, the
                // progress view set to a false status, and the start icon. The message depends on
                // the state: 5 is a backup error, 10 a verify failure, and the storage-space
                // constant its own message.
                case 5:
                case 10:
                case Constants.STORAGE_SPACE_NOT_AVAILABLE:

                    tvTaskSpeed.setVisibility(View.GONE);
                    if (bean.getState() == 5) {
                        tvDate.setText(mContext.getString(R.string.back_error));
                    } else if (bean.getState() == 10) {
                        tvDate.setText(mContext.getString(R.string.verify_fail));
                    } else {
                        tvDate.setText(mContext.getString(R.string.task_error_403));
                    }
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.warning_text));
                    Drawable drawable = mContext.getResources().getDrawable(R.mipmap.error);
                    // The icon is drawn at half its minimum size, and its bounds must be set
                    // because setCompoundDrawables does not size drawables itself.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2); //设置边界
                    tvDate.setCompoundDrawables(drawable, null, null, null);
                    circleProgressBar.setProgress(bean.getProgress());
                    circleProgressBar.setStatus(false);
                    imgOperate.setImageResource(R.mipmap.l_begin);
                    break;

                // Device offline: the progress view is set to a false status and the button shows
                // start, but without the error icon.
                case 9:
                    tvTaskSpeed.setVisibility(View.GONE);
                    circleProgressBar.setProgress(bean.getProgress());
                    circleProgressBar.setStatus(false);
                    imgOperate.setImageResource(R.mipmap.l_begin);
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(mContext.getString(R.string.device_offline));
                    break;

                // States 8 and 11 only change the status text, and the button keeps the pause
                // icon.
                case 8:
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(mContext.getString(R.string.auto_backup_only_wifi));
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    break;

                case 11:
                    tvDate.setTextColor(mContext.getResources().getColor(R.color.grey_999999));
                    tvDate.setText(mContext.getString(R.string.auto_backup_only_sadp));
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    break;
                // Any other state code keeps the reset views from the top of this method.
                default:
                    break;
            }

            // The state was captured at bind time, so a click acts on the state this row displays.
            // State 0 asks the manager for state 6, which this adapter shows as paused. The
            // paused, checking, failed and offline states ask for state 0. Other states, such as
            // 4, 8 and 11, do nothing. The handler touches no views, so the row changes only when
            // it is bound again.
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getType() == 0) {
                        if (state == 0) {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(6);
                        } else if (state == 2 || state == 3 || state == 6
                                || state == 5 || state == 10 || state == 9 || state == Constants.STORAGE_SPACE_NOT_AVAILABLE) {
                            HSPhoneAlbumBackupManager.getInstance().setBackupState(0);
                        }
                    }
                    if (bean.getType() == 4) {
                        if (state == 0) {
                            WechatBackupDataManager.getInstance().setBackupState(6);
                        } else if (state == 2 || state == 3 || state == 6
                                || state == 5 || state == 10 || state == 9 || state == Constants.STORAGE_SPACE_NOT_AVAILABLE) {
                            WechatBackupDataManager.getInstance().setBackupState(0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Row for the other task types, with a separate tvTaskProcess text and a spinning animation
     * used while a type 1 task runs.
     */
    public class AutoViewHolder extends RecyclerView.ViewHolder {
        private CircleProgressView circleProgressBar;
        private ImageView imgFile;
        private TextView tvFromTo;
        private TextView tvTaskProcess;
        /**
         * Captured when the row is created so every bind can restore the original color after the
         * finished state grays it.
         */
        private ColorStateList defaultProcessColors;
        private TextView tvDate;

        private ImageView imgOperate;
        private TextView tvTaskSpeed;

        private ImageView imgFinish;
        private RelativeLayout rlOperate;
        /**
         * Kept on the holder so that a later bind can stop a spin started by an earlier bind.
         */
        private AnimationDrawable animaition;

        public AutoViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.img_file);
            tvFromTo = itemView.findViewById(R.id.tv_from_to);
            tvTaskProcess = itemView.findViewById(R.id.tv_task_process);
            defaultProcessColors = tvTaskProcess.getTextColors();
            tvDate = itemView.findViewById(R.id.tv_date);
            imgOperate = itemView.findViewById(R.id.img_operate);
            tvTaskSpeed = itemView.findViewById(R.id.tv_task_speed);
            imgFinish = itemView.findViewById(R.id.img_finish);
            rlOperate = itemView.findViewById(R.id.rl_operate);
            circleProgressBar = itemView.findViewById(R.id.circle_progressbar);
        }

        public void bindData(BackupInfo bean) {
            // The resets here also stop an animation started by an earlier bind of this recycled
            // row and clear the button background that held it, so a reused row does not keep
            // spinning.
            tvFromTo.setText(bean.getTitle());
            circleProgressBar.setProgress(bean.getProgress());
            circleProgressBar.setStatus(true);
            Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            tvDate.setText("");
            tvDate.setCompoundDrawables(null, null, null, null);
            if (animaition != null) {
                animaition.stop();
            }
            imgOperate.setBackgroundResource(0);
            imgFinish.setVisibility(View.GONE);
            rlOperate.setVisibility(View.VISIBLE);
            tvTaskProcess.setTextColor(defaultProcessColors);
            switch (bean.getState()) {
                // Running: type 1 hides the pause icon behind a transparent image and loops a
                // rotating background animation. Its status also shows completed/total file counts
                // after the sizes. Other types show only the sizes.
                case 0:
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    if (bean.getType() == 1) {
                        imgOperate.setImageResource(R.drawable.translucent);
                        imgOperate.setBackgroundResource(R.drawable.animation_rotate_list);
                        animaition = (AnimationDrawable) imgOperate.getBackground();
                        // setOneShot(false) makes the animation repeat until a later bind stops
                        // it.
                        animaition.setOneShot(false);
                        animaition.start();
                        tvTaskSpeed.setVisibility(View.GONE);
                        tvDate.setText(ToolUtils.formatSize(HSApplication.getInstance(), bean.getCompleteSize()) + "/"
                                + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize())
                                + "(" + bean.getCompleteCount() + "/" + bean.getTotalCount() + ")");
                        tvTaskProcess.setText("");
                    } else {
                        tvTaskSpeed.setVisibility(View.GONE);
                        tvDate.setText(ToolUtils.formatSize(HSApplication.getInstance(), bean.getCompleteSize()) + "/"
                                + ToolUtils.formatSize(HSApplication.getInstance(), bean.getFileSize()));
                        tvTaskProcess.setText("");
                    }
                    tvTaskProcess.setVisibility(View.VISIBLE);
                    imgFinish.setVisibility(View.GONE);
                    rlOperate.setVisibility(View.VISIBLE);
                    circleProgressBar.setProgress(bean.getProgress());
                    break;

                // States 2 (paused) and 3 (waiting) only set the process text and the button icon,
                // and the rest stays as reset.
                case 2:
                    tvTaskProcess.setText(mContext.getString(R.string.transfer_pause));

                    imgOperate.setImageResource(R.mipmap.l_begin);
                    tvTaskProcess.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    tvTaskProcess.setText(mContext.getString(R.string.backup_wait));
                    imgOperate.setImageResource(R.mipmap.l_pause_nor);
                    tvTaskProcess.setVisibility(View.VISIBLE);
                    break;
                // Finished (states 4 and 5): the completion time is reformatted as in the album
                // row, but only a ParseException is caught here. The process label is grayed, the
                // finish mark is shown, and the button area is hidden.
                case 4:
                case 5:
                    imgOperate.setImageResource(R.drawable.translucent);
                    imgOperate.setBackgroundResource(0);
                    if (animaition != null) {
                        animaition.stop();
                    }
                    tvTaskProcess.setVisibility(View.GONE);
                    SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
                    try {
                        Date date = sdf_date.parse(bean.getCompleteTime());
                        tvDate.setText(mContext.getString(R.string.task_recently_sys) + ToolUtils.dateToString(date.getTime(), "yyyy-MM-dd HH:mm"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The leading spaces pad the label.
                    tvTaskProcess.setText("    " + mContext.getString(R.string.backed_up));
                    tvTaskSpeed.setVisibility(View.GONE);
                    tvTaskProcess.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    imgFinish.setVisibility(View.VISIBLE);
                    rlOperate.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }
            Glide.with(mContext).load(R.mipmap.folder).into(imgFile);
            imgOperate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only type 3 tasks respond. The state is read from the bean when the click
                    // happens, so if this BackupInfo object has changed since binding, its current
                    // state decides. State 0 becomes 2, and states 2, 3, 5 and 10 become 0.
                    if (bean.getType() == 3) {
                        Log.e("HSAutoImportManager", "onClick: " + bean.getTaskId());
                        if (bean.getState() == 0) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 2);
                        } else if (bean.getState() == 2) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        } else if (bean.getState() == 3) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        } else if (bean.getState() == 5 || bean.getState() == 10) {
                            HSAutoImportManager.getInstance().setTaskStatus(bean.getTaskId(), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Callback for the adapter-level onClick, which receives the clicked view with the item and
     * index from the last bind.
     */
    public interface onOperateClick {
        void onClick(View view, BackupInfo item, int position);
    }
}
