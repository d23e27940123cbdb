/*
 * Shows a list of users in a RecyclerView. Position 0 is drawn as a header with that user's name
 * and a count, and every later position as a member row. Guest-role rows show a join date and ask
 * the device gateway for the user's used space in the background. Other rows show a pending invite
 * with a notice button. Clicks go to the hosting Context, which must implement
 * ItemOnclickListener. A collapse toggle flips a hide flag stored in the bean itself, and both
 * view holders read the same list field, which refresh replaces.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.feedback.HSCheckUtil;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.utils.RegionUtil;
import com.selnelia.histor.utils.ToolUtils;
import com.selnelia.intel.activity.IntelUserManagerActivity;
import com.selnelia.intel.model.IntelUserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two view types, decided only by position, so the first list entry must be the user shown in
 * the header.
 */
public class UserManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER = 1;
    private static final int ITEM = 2;
    /**
     * The list is held by reference, not copied, so outside changes to it show on the next bind.
     */
    private List<IntelUserInfoBean.DataBean.UserListBean> list = new ArrayList<>();
    private Context mContext;
    private ItemOnclickListener itemClick;
    private boolean isShow = false;
    private Context activity;

    /**
     * The context must implement ItemOnclickListener, or the cast throws ClassCastException here
     * at construction time, not later on the first click.
     */
    public UserManageAdapter(Context context, List<IntelUserInfoBean.DataBean.UserListBean> list) {
        this.mContext = context;
        this.list = list;
        activity = mContext;
        itemClick = (ItemOnclickListener) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // HEADER inflates the header layout, and any other value inflates the member row layout.
        if (viewType == HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.user_manage_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.user_manage_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header gets the bean itself, while item rows get the position and look the bean up
        // in the list.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView(list.get(position));
        } else {
            ((ItemViewHolder) holder).bindView(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, so an empty list shows nothing and a one-entry list shows only
        // the header.
        if (position == 0) {
            return HEADER;
        } else {
            return ITEM;
        }
    }

    /**
     * Swaps in the new list reference and rebinds every row, with no item-level diff or animation.
     */
    public void refresh(List<IntelUserInfoBean.DataBean.UserListBean> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count includes the entry drawn as the header.
        return list.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nickName;
        private TextView usedSpace;
        private TextView time;
        private TextView resetPdw;
         private TextView deleteUser;
        private TextView noticeHime;
        private ImageView operate;
        private ImageView userICon;
        /**
         * Set on each bind and read by clickListener, so a click acts on the entry bound most
         * recently to this holder.
         */
        private int position;
        private RelativeLayout rlUser;
        private View view;


        public ItemViewHolder(View itemView) {
            super(itemView);
            userICon = (ImageView) itemView.findViewById(R.id.userICon);
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            usedSpace = (TextView) itemView.findViewById(R.id.tv_used_space);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            resetPdw = (TextView) itemView.findViewById(R.id.reset_pdw);
            deleteUser = (TextView) itemView.findViewById(R.id.delete_user);
            noticeHime = (TextView) itemView.findViewById(R.id.tv_notice_him);
            operate = (ImageView) itemView.findViewById(R.id.iv_operate);
            rlUser = (RelativeLayout) itemView.findViewById(R.id.rl_user);
            view = itemView.findViewById(R.id.view_line);
        }

        public void bindView(int position) {
            this.position = position;
            IntelUserInfoBean.DataBean.UserListBean userListBean = list.get(position);
            // The collapsed state lives in the bean, not the view, so a recycled holder gets back
            // the right state for its entry.
            if (userListBean.getHide()) {
                rlUser.setVisibility(View.GONE);
            } else {
                rlUser.setVisibility(View.VISIBLE);
            }
            // A recycled holder may have been disabled elsewhere, so the notice button is
            // re-enabled on every bind.
            noticeHime.setEnabled(true);
            // The guest branch is an added member with a join date, used space and password
            // controls. Any other role is an invite not yet accepted.
            if (userListBean.getRole() == IntelUserInfoBean.Companion.getROLE_GUEST()) {

                noticeHime.setVisibility(View.GONE);
                resetPdw.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                usedSpace.setVisibility(View.VISIBLE);
                //昵称更新判断
                String username = list.get(position).getAddressBookName();
                String nick =list.get(position).getNickName();
                // Name fallback order is nickname, then address-book name, then the formatted
                // account. For example, nick "" and address-book name "Mum" shows "Mum".
                if (nick != null && !"".equals(nick)) {
                    nickName.setText(nick);
                }else if(username!= null && !"".equals(username)){
                    nickName.setText(username);
                }else {
                    nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getAccount()));
                }
                // createTime is divided by 1000 before formatting (for example 1500000 becomes
                // 1500), and the join_time string is appended to the date.
                time.setText(ToolUtils.paserTimeToYMD(list.get(position).getCreateTime()/1000, "yyyy-MM-dd")+mContext.getString(R.string.join_time));
                String path = userListBean.getHeadShot();
                UserInfoManager.getInstance().showRectUserIcon(
                        mContext,
                        path,
                        "user_name",
                        "guest",
                        R.mipmap.he_admin,
                        userICon);

                // Placeholder text stays until the space request answers, and for good if no
                // gateway is configured.
                usedSpace.setText(mContext.getString(R.string.do_get_dir_info));
                getUserSpace(usedSpace, list.get(position).getAccount(), position);
            } else {
                // Pending-invite rows use the invitee fields and hide the space, password and
                // divider views that a guest row showed.
                noticeHime.setVisibility(View.VISIBLE);
                resetPdw.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                usedSpace.setVisibility(View.GONE);
                // Pending rows always show the fixed admin icon and never load a head shot.
                Glide.with(mContext).load(R.mipmap.he_admin).into(userICon);

                //待添家庭成员昵称更新判断
                String username = list.get(position).getInviteeAddressBookName();
                String nick =list.get(position).getNickName();
                if (nick != null && !"".equals(nick)) {
                    nickName.setText(nick);
                }else if(username!= null && !"".equals(username)){
                    nickName.setText(username);
                }else {
                    nickName.setText(HSCheckUtil.formatPhoneNumber(list.get(position).getInviteeAccount()));
                }
                time.setText(mContext.getString(R.string.guest_not_added_status));
            }
            // Listeners are reattached on every bind. One listener per holder handles all four
            // views by switching on the view id.
            resetPdw.setOnClickListener(clickListener);
            deleteUser.setOnClickListener(clickListener);
            operate.setOnClickListener(clickListener);
            noticeHime.setOnClickListener(clickListener);

        }

        /**
         * Requests the used space of the given user from the device and shows it in usedSpace.
         */
        private void getUserSpace(final TextView usedSpace, String userName, final int position) {
            final String h100AccessToken = ToolUtils.getH100Token();
            // A fresh object is tagged on the TextView for each request. The callbacks compare it
            // by identity, so a late reply for a holder that has since been rebound is dropped.
            // For example, if a holder is bound at position 3 and then at 7, the tag holds the
            // second token and the reply for position 3 returns early.
            final Object token = new Object();
            usedSpace.setTag(token);
            String h100saveGateway = HSDeviceManager.getInstance().getSaveGateWay(
                    HSDeviceManager.SaveGatewayType.HTTP);
            Map<String, String> params = new HashMap<>();
            // A null or empty gateway sends no request at all.
            if (h100saveGateway != null && h100saveGateway.length() > 0) {
                params.put("access_token", h100AccessToken);
                params.put("action", "get_user_space");
                params.put("user_name", userName);
                // This is a GET to the gateway's /rest/1.1/file path with action get_user_space,
                // the token and the account name as query parameters.
                HSH100OKHttp.getInstance().get(mContext, h100saveGateway +
                                "/rest/1.1/file", params,
                        new JsonResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, JSONObject response) {
                                // The reply is ignored if the view was rebound to another request
                                // meanwhile.
                                if (usedSpace.getTag() != token) {
                                    return;
                                }
                                // A reply without used_space leaves the placeholder text as it is.
                                if (response.has("used_space")) {
                                    try {
                                        String usedspace = response.getString("used_space");
                                        KLog.e("getSpace", usedspace);
                                        // used_space is read as a string, parsed to a float,
                                        // size-formatted and placed into the share_total template.
                                        usedSpace.setText(String.format(mContext.getString(R.string.share_total), ToolUtils.formatSize(mContext, Float.parseFloat(usedspace))));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                ((IntelUserManagerActivity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KLog.e("getSpace", "获取已用空间失败");
                                        // Same token check as on success, made on the UI thread
                                        // before any text changes.
                                        if (usedSpace.getTag() != token) {
                                            return;
                                        }
                                        usedSpace.setText(mContext.getString(R.string.fail_to_get));
                                    }
                                });

                            }

                        });
            }
        }

        /**
         * Uses the holder's stored position, so clicks refer to the entry from the last bindView
         * call.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reset_pdw:
                        // The reset_pdw view forwards to setAdminClick with the bound bean and its
                        // position.
                        itemClick.setAdminClick(list.get(position), position);
                        break;
                    case R.id.delete_user:
                        itemClick.removeUserClick(list.get(position),position);
                        break;
                    case R.id.iv_operate:
                        // Flips the bean's hide flag and the row's visibility directly, without
                        // notifying the adapter, so the layout change happens in place.
                        if (list.get(position).getHide()) {
                            // 当前隐藏状态为true，点击效果为显示
                            list.get(position).setHide(false);
                            rlUser.setVisibility(View.VISIBLE);
                        } else {
                            // 当前隐藏状态false，点击效果为隐藏
                            list.get(position).setHide(true);
                            rlUser.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.tv_notice_him:
                        itemClick.noticeUserClick(list.get(position),position);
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
            nickName = (TextView) itemView.findViewById(R.id.tv_nick_name);
            userCount = (TextView) itemView.findViewById(R.id.tv_user_count);
        }

        /**
         * Counts every list entry, including the header's own user, and uses the same name
         * fallback as the member rows.
         */
        public void bindView(IntelUserInfoBean.DataBean.UserListBean info) {
            int count = list.size();
            if (RegionUtil.isEnglishEnvironment()) {
                // In an English-language environment the name is limited to 5 ems so that the
                // count beside it keeps room.
                nickName.setMaxEms(5);
            }

            //昵称更新判断
            String username = info.getAddressBookName();
            String nick =info.getNickName();
            if (nick != null && !"".equals(nick)) {
                nickName.setText(nick);
            }else if(username!= null && !"".equals(username)){
                nickName.setText(username);
            }else {
                nickName.setText(HSCheckUtil.formatPhoneNumber(info.getAccount()));
            }
            // user_count is a format string filled with the list size, for example 4 for a header
            // plus three members.
            userCount.setText(mContext.getString(R.string.user_count, count));
        }
    }

    /**
     * Must be implemented by the Context given to the constructor. Each method gets the clicked
     * bean and its adapter position.
     */
    public interface ItemOnclickListener {
        void removeUserClick(IntelUserInfoBean.DataBean.UserListBean userInfo,int position);
        void setAdminClick(IntelUserInfoBean.DataBean.UserListBean userInfo,int position);
        void noticeUserClick(IntelUserInfoBean.DataBean.UserListBean userInfo,int position);
    }


}
