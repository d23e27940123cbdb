/*
 * Lists the users of an account: position 0 is a header row for the first entry, whose click opens
 * HSH100UserInfoActivity with isAdmin set; position 1 is a static share section header; every
 * later position is a user row. The constructor and refresh insert a placeholder at index 1 so
 * list indexes line up with adapter positions. Reset, delete and notice clicks on user rows go to
 * the hosting Context, which must implement ItemOnclickListener. A row's expand toggle is kept in
 * the bean's hide flag, so it survives rebinding.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.ui.activities.h100.permission.HSH100UserInfoActivity;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.model.IntelUserInfoBean;

import java.util.List;

public class IntelAccountManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HEADER = 1;
    private static final int ITEM = 2;
    private static final int SHARE_HEAD = 3;

    private Context mContext;
    private List<IntelUserInfoBean.DataBean.UserListBean> list;
    private ItemOnclickListener itemClick;

    public IntelAccountManageAdapter(Context mContext, List<IntelUserInfoBean.DataBean.UserListBean> list) {
        this.mContext = mContext;
        this.list = list;
        addShareHeader();
        // The Context must implement ItemOnclickListener or this cast throws ClassCastException;
        // the placeholder is already in the caller's list by then.
        itemClick = (ItemOnclickListener) mContext;
    }

    // 添加共享用户Item
    private  void addShareHeader(){
        // Inserts a role -10001 placeholder at index 1 of the caller's own list, only when there
        // are at least two entries and index 1 is not already one, so repeated calls add it once.
        // Example: [A, B, C] becomes [A, placeholder, B, C]; [A] stays unchanged.
        if (list.size()>1){
            if (list.get(1).getRole() != -10001){
                IntelUserInfoBean.DataBean.UserListBean userListBean = new IntelUserInfoBean.DataBean.UserListBean();
                userListBean.setRole(-10001);
                list.add(1,userListBean);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.account_manage_header, parent, false);
            view.setOnClickListener(v -> {
                // 跳到用户信息
                Intent intent = new Intent(mContext, HSH100UserInfoActivity.class);
                intent.putExtra("isAdmin", true);
                mContext.startActivity(intent);
            });
            return new HeaderViewHolder(view);
        } else if (viewType == SHARE_HEAD){
            View view = LayoutInflater.from(mContext).inflate(R.layout.account_manage_share_header, parent, false);
            return new ShareHeaderViewHolder(view);

        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_manage_item, parent, false);
        return new ItemViewHolder(view);
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private TextView resetPdw;
        private TextView deleteUser;
        private ImageView operate;
        private RelativeLayout rlUser;
        /**
         * Shared by the four clickable views; it reads the position field, so it acts on the entry
         * from the most recent bindView.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.delete_user:
                        itemClick.removeUserClick(list.get(position), position);
                        break;
                    // Flips the bean's hide flag and the details panel together, so a recycled or
                    // rebound row shows the same state.
                    case R.id.iv_operate:
                        if (list.get(position).getHide()) {
                            list.get(position).setHide(false);
                            rlUser.setVisibility(View.VISIBLE);
                        } else {
                            list.get(position).setHide(true);
                            rlUser.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.reset_pdw:
                        itemClick.setAdminClick(list.get(position), position);
                        break;
                    case R.id.tv_notice_him:
                        itemClick.noticeUserClick(list.get(position), position);
                        break;
                }
            }
        };
        /**
         * Set in bindView and read by clickListener.
         */
        private int position;
        private TextView time;
        private View view;
        private TextView usedSpace;
        private TextView noticeHime;
        ImageView userICon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userICon = itemView.findViewById(R.id.userICon);
            nickName = itemView.findViewById(R.id.user_name);
            usedSpace = itemView.findViewById(R.id.tv_used_space);
            time = itemView.findViewById(R.id.tv_time);
            resetPdw = itemView.findViewById(R.id.reset_pdw);
            deleteUser = itemView.findViewById(R.id.delete_user);
            noticeHime = itemView.findViewById(R.id.tv_notice_him);
            operate = itemView.findViewById(R.id.iv_operate);
            rlUser = itemView.findViewById(R.id.rl_user);
            view = itemView.findViewById(R.id.view_line);
        }

        /**
         * Every visibility is set on each bind because holders are recycled between rows.
         */
        public void bindView(int position) {
            this.position = position;
            IntelUserInfoBean.DataBean.UserListBean userListBean = list.get(position);
            if (userListBean.getHide()) {
                rlUser.setVisibility(View.GONE);
            } else {
                rlUser.setVisibility(View.VISIBLE);
            }
            noticeHime.setEnabled(true);
            usedSpace.setVisibility(View.GONE);
            // Guest rows show the reset button and hide notice; every other role shows notice and
            // hides reset.
            if (userListBean.getRole() == IntelUserInfoBean.Companion.getROLE_GUEST()) {
                noticeHime.setVisibility(View.GONE);
                resetPdw.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);

                // The label falls back from nickname to address-book name to the formatted
                // account, skipping each one that is null or empty.
                String aliName = list.get(position).getAddressBookName();
                String nickUserName = list.get(position).getNickName();
                if (nickUserName == null || "".equals(nickUserName)) {
                    if (aliName == null || "".equals(aliName)) {
                        nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getAccount()));
                    } else {
                        nickName.setText(aliName);
                    }
                } else {
                    nickName.setText(nickUserName);
                }
                // createTime is divided by 1000 before formatting as yyyy-MM-dd, for example
                // 1700000000000 becomes 1700000000, then the join-time text is appended.
                time.setText(ToolUtils.paserTimeToYMD(list.get(position).getCreateTime() / 1000L, "yyyy-MM-dd") + mContext.getString(R.string.user_join_time));
                String icon = userListBean.getHeadShot();
                UserInfoManager.getInstance().showCircleUserIcon(mContext, icon, "user_name","guest", R.mipmap.head_def, userICon);
            } else {
                noticeHime.setVisibility(View.VISIBLE);
                resetPdw.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                usedSpace.setVisibility(View.GONE);

                // Non-guest rows always show the default head image and use the invitee's
                // address-book name and account, with a not-yet-added status in place of a join
                // date.
                Glide.with(mContext).load(R.mipmap.head_def).into(userICon);


                String aliName = list.get(position).getInviteeAddressBookName();
                String nickUserName = list.get(position).getNickName();
                if (nickUserName == null || "".equals(nickUserName)) {
                    if (aliName == null || "".equals(aliName)) {
                        nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getInviteeAccount()));
                    } else {
                        nickName.setText(aliName);
                    }
                } else {
                    nickName.setText(nickUserName);
                }
                time.setText(mContext.getString(R.string.guest_not_added_status));
            }
            // Listeners are reattached on every bind; the shared clickListener tells them apart by
            // view id.
            resetPdw.setOnClickListener(clickListener);
            deleteUser.setOnClickListener(clickListener);
            operate.setOnClickListener(clickListener);
            noticeHime.setOnClickListener(clickListener);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private TextView userAccout;
        private ImageView userIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nickName = itemView.findViewById(R.id.user_name);
            userAccout = itemView.findViewById(R.id.tv_admin);
            userIcon = itemView.findViewById(R.id.userICon);
        }

        /**
         * nickName shows the account label with the formatted account, while userAccout gets the
         * display name by the same nickname, address-book name, account fallback as user rows.
         */
        public void bindView(IntelUserInfoBean.DataBean.UserListBean bean) {
            // 用户信息
            UserInfoManager.getInstance().showCircleUserIcon(mContext, bean.getHeadShot(), "user_name",bean.getAccount(), R.mipmap.head_def, userIcon);
            nickName.setText(mContext.getString(R.string.user_accout) + ": " + HSCheckUtil.formatPhoneNumber(bean.getAccount()));
            // In an English locale the name field is limited to 5 ems.
            if (RegionUtil.isEnglishEnvironment()){
                userAccout.setMaxEms(5);
            }
            String aliName = bean.getAddressBookName();
            String nickUserName = bean.getNickName();
            if (nickUserName == null || "".equals(nickUserName)) {
                if (aliName == null || "".equals(aliName)) {
                    userAccout.setText(HSCheckUtil.formatPhoneNumber(bean.getAccount()));
                } else {
                    userAccout.setText(aliName);

                }
            } else {
                userAccout.setText(nickUserName);
            }
        }
    }

    /**
     * Replaces the list, inserts the share placeholder only when isHaveShareAccount is true, then
     * redraws everything.
     */
    public void refresh(List<IntelUserInfoBean.DataBean.UserListBean> list,boolean isHaveShareAccount) {
        this.list = list;
        if (isHaveShareAccount)
            addShareHeader();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The share header has nothing to bind; user rows receive only the position and read their
        // bean from list.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.bindView(list.get(position));
        } else if (holder instanceof ShareHeaderViewHolder){

        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types depend only on position: 0 header, 1 share header, the rest user rows. Example:
        // five entries give a header, a share header and three user rows.
        return position == 0 ? HEADER : position == 1 ? SHARE_HEAD: ITEM;
    }

    /**
     * Implemented by the hosting Context; each call gets the bean and its position.
     */
    public interface ItemOnclickListener {
        void setAdminClick(IntelUserInfoBean.DataBean.UserListBean userListBean, int position);

        void removeUserClick(IntelUserInfoBean.DataBean.UserListBean userListBean, int position);

        void noticeUserClick(IntelUserInfoBean.DataBean.UserListBean userListBean, int position);
    }

    /**
     * Holds only the inflated account_manage_share_header layout; nothing is bound to it.
     */
    private class ShareHeaderViewHolder extends RecyclerView.ViewHolder {

        public ShareHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }
}
