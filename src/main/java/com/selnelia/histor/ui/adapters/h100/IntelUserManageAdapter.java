/*
 * Shows a list of user entries in a RecyclerView, with position 0 drawn as a header and every
 * later position drawn as a user row. The header shows the first entry's name and a count of
 * guest-role entries across the whole list. Guest rows show a name, join date and head shot, while
 * other rows show an invitee name, a not-added status and a default icon. The adapter keeps the
 * caller's list and writes hide flags into it when rows are collapsed, and it forwards clicks on
 * row controls to the hosting Context.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.model.IntelUserInfoBean;

import java.util.List;

public class IntelUserManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type that getItemViewType returns for every position after 0.
     */
    private static final int ITEM = 2;
    public static final int HEADER = 1;
    /**
     * onCreateViewHolder maps this type to the share header layout, but getItemViewType itself
     * returns only HEADER or ITEM.
     */
    private static final int SHARE_HEAD = 3;
    private Context mContext;
    /**
     * Holds the caller's list reference rather than a copy, so hide-flag toggles write through to
     * the caller's entries, and refresh swaps the reference.
     */
    private List<IntelUserInfoBean.DataBean.UserListBean> list;
    private IntelAccountManageAdapter.ItemOnclickListener itemClick;

    public IntelUserManageAdapter(Context context, List<IntelUserInfoBean.DataBean.UserListBean> list) {
        mContext = context;
        this.list = list;
        // The Context must implement IntelAccountManageAdapter.ItemOnclickListener, or this cast
        // throws ClassCastException and the adapter cannot be built.
        itemClick = (IntelAccountManageAdapter.ItemOnclickListener) context;
    }

    /**
     * When the list has more than one entry and the role at index 1 is not -1001, inserts a blank
     * entry with role -10001 at index 1, shifting every later entry down by one.
     */
    private void addShareHeader() {
        if (list.size() > 1 && list.get(1).getRole() != -1001) {
            IntelUserInfoBean.DataBean.UserListBean t = new IntelUserInfoBean.DataBean.UserListBean();
            t.setRole(-10001);
            list.add(1, t);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View header = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.user_manage_header, parent, false);
            return new HeaderViewHolder(header);
        } else if (viewType == SHARE_HEAD) {
            View share_head = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.account_manage_share_header, parent, false);
            return new ShareHeaderViewHolder(share_head);
        }
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.user_manage_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ((holder instanceof HeaderViewHolder)) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindView(list.get(position));
        } else if (holder instanceof ShareHeaderViewHolder) {
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.bindView(position);
        }
    }

    /**
     * Swaps in the new list and redraws every row, so the header's guest count is recomputed when
     * it rebinds.
     */
    public void refresh(List<IntelUserInfoBean.DataBean.UserListBean> list, boolean refreshLoadGuestFlag) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    private class ShareHeaderViewHolder extends RecyclerView.ViewHolder {

        public ShareHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one user entry. It stores the bound position so the shared click listener can find
     * the entry that was clicked.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private TextView usedSpace;
        private TextView time;
        private TextView resetPdw;
        private TextView deleteUser;
        ImageView userICon;
        private View view;
        private ImageView operate;
        private RelativeLayout rlUser;
        private TextView noticeHime;

        public ItemViewHolder(View itemView) {
            super(itemView);

            userICon = itemView.findViewById(R.id.userICon);
            nickName = itemView.findViewById(R.id.nickName);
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
         * Written on each bind and read by clickListener, so it holds the position from the most
         * recent bind.
         */
        private int position;

        public void bindView(int position) {
            this.position = position;
            final IntelUserInfoBean.DataBean.UserListBean usersBean = list.get(position);
            // Reapplies the entry's stored hide flag, so a collapsed row stays collapsed after its
            // holder is recycled and rebound.
            if (usersBean.getHide())
                rlUser.setVisibility(View.GONE);
            else
                rlUser.setVisibility(View.VISIBLE);

        // These views are reset on every bind because a recycled holder may still carry state from
        // another entry.
        noticeHime.setEnabled(true);
        usedSpace.setVisibility(View.GONE);
        // Guest names fall back in order: nickname, then address book name, then formatted
        // account. For example, an empty nickname with a set address book name shows the address
        // book name.
        if(usersBean.getRole() == IntelUserInfoBean.Companion.getROLE_GUEST()) {
            noticeHime.setVisibility(View.GONE);
            resetPdw.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            String account = list.get(position).getAddressBookName();
            String nik = list.get(position).getNickName();
            if (nik != null && !"".equals(nik)) {
                nickName.setText(nik);
            } else if (account != null && !"".equals(account)) {
                nickName.setText(account);
            } else {
                nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getAccount()));
            }
            // createTime is divided by 1000 before it is formatted, so 1600000000000 becomes
            // 1600000000. The join-time string is appended after the date.
            time.setText(ToolUtils.paserTimeToYMD(list.get(position).getCreateTime() / 1000, "yyyy-MM-dd") + mContext.getString(R.string.user_join_time));
                String headShot = usersBean.getHeadShot();
                UserInfoManager.getInstance().showCircleUserIcon(mContext, headShot, "user_name", "guest", R.mipmap.head_def, userICon);
        } else {
            // Non-guest entries use the invitee's address book name and account in the same
            // fallback order. They show a default icon loaded with Glide and a not-added status
            // instead of a date.
            noticeHime.setVisibility(View.VISIBLE);
            resetPdw.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            usedSpace.setVisibility(View.GONE);
            Glide.with(mContext)
                    .load(R.mipmap.head_def)
                    .into(userICon);
            String account = list.get(position).getInviteeAddressBookName();
            String nik = list.get(position).getNickName();
            if (nik != null && !"".equals(nik)) {
                nickName.setText(nik);
            } else if (account != null && !"".equals(account)) {
                nickName.setText(account);
            } else {
                nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getInviteeAccount()));
            }
            time.setText(mContext.getString(R.string.guest_not_added_status));
        }

            // One listener instance serves all four controls and branches on the clicked view's
            // id.
            resetPdw.setOnClickListener(clickListener);
            deleteUser.setOnClickListener(clickListener);
            operate.setOnClickListener(clickListener);

            noticeHime.setOnClickListener(clickListener);
        }

        /**
         * Reads the holder's stored position at click time. Reset, delete and notice clicks pass
         * that entry and position to the host listener.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reset_pdw:
                        itemClick.setAdminClick(list.get(position), position);
                        break;
                    case R.id.delete_user:

                        itemClick.removeUserClick(list.get(position), position);
                        break;
                    case R.id.iv_operate:
                        // Toggle the collapsed state of the user row
                        if (list.get(position).getHide()) {
                            list.get(position).setHide(false);
                            rlUser.setVisibility(View.VISIBLE);
                        } else {
                            // The flag is stored on the entry itself so bindView can restore the
                            // collapsed state after recycling.
                            list.get(position).setHide(true);
                            rlUser.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.tv_notice_him:
                        itemClick.noticeUserClick(list.get(position), position);
                        break;

                }
            }
        };
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView nickName;
        private TextView userCount;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            nickName = itemView.findViewById(R.id.nickName);
            userCount = itemView.findViewById(R.id.tv_user_count);
        }

        public void bindView(IntelUserInfoBean.DataBean.UserListBean usersBean) {
            // Counts guest-role entries over the entire list, including position 0. For example, a
            // 4-entry list whose entries at 1 and 2 are guests gives 2.
            int guestCount = 0;
            for (int i = 0; i < list.size(); i++){
                if(list.get(i).getRole() == IntelUserInfoBean.Companion.getROLE_GUEST())
                    guestCount += 1;
            }
            // In an English environment, the name view's width is capped at 5 ems.
            if (RegionUtil.isEnglishEnvironment()) {
                nickName.setMaxEms(5);
            }
            String account = usersBean.getAddressBookName();
            String nik = usersBean.getNickName();
            if (nik != null && !"".equals(nik)) {
                nickName.setText(nik);
            } else if (account != null && !"".equals(account)) {
                nickName.setText(account);
            } else {
                nickName.setText(HSCheckUtil.formatPhoneNumber(usersBean.getAccount()));
            }
                // guestCount is the format argument substituted into the user_count string.
                userCount.setText(mContext.getString(R.string.user_count, guestCount));
        }
    }
}
