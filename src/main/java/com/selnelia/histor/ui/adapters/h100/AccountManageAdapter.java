/*
 * Shows a user-management list in a RecyclerView with three row kinds chosen only by position. Row
 * 0 is a header for the first entry in the list. Row 1 is a share header backed by a placeholder
 * entry with user id -10001, which the adapter inserts itself. Every later row is a user item. The
 * constructor and refresh both pass the list through addShareHeader before binding, so positions
 * line up with the data. Item rows show name, creation date and used space; when the stored space
 * is "0" they fetch it from the gateway over HTTP and write the result back into the bean.
 */
package com.selnelia.histor.ui.adapters.h100;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.socks.library.KLog;
import com.selnelia.histor.R;
import com.selnelia.histor.bean.h100.AllUserBean;
import com.selnelia.histor.h100.UserInfoManager;
import com.selnelia.histor.login.deviceinfo.HSDeviceManager;
import com.selnelia.histor.network.HSH100OKHttp;
import com.selnelia.histor.network.response.JsonResponseHandler;
import com.selnelia.histor.ui.activities.h100.permission.AccountManagerActivity;
import com.selnelia.histor.ui.activities.h100.permission.HSH100EnsureAdminActivity;
import com.selnelia.histor.ui.activities.h100.permission.HSH100ResetUserActivity;
import com.selnelia.histor.ui.activities.h100.permission.HSH100UserInfoActivity;
import com.selnelia.histor.utils.ToolUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理适配器
 */
public class AccountManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<AllUserBean.UserListBean> list;
    private View.OnClickListener clickListener;
    /**
     * View types are assigned by getItemViewType from the position alone, never from the row's
     * data.
     */
    private static final int ITEM = 2;
    public static final int HEADER = 1;
    private static final int SHARE_HEAD = 3;
    /**
     * Flipped on each iv_operate click inside ItemViewHolder's listener.
     */
    private boolean isShow = false;
    private AccountManagerActivity activity;


    /**
     * Keeps the caller's list by reference, so the placeholder insertion below changes that same
     * list.
     */
    public AccountManageAdapter(Context mContext, List<AllUserBean.UserListBean> list) {
        this.mContext = mContext;
        this.list = list;
        addShareHeader();
        // Throws ClassCastException unless the context is an AccountManagerActivity; item actions
        // need it for startActivityForResult.
        activity = (AccountManagerActivity) mContext;
    }

    // Inserts a placeholder entry at position 1 for the share header, unless one is already there
    private void addShareHeader() {
        // Needs at least two entries. For [admin, userA], the placeholder goes in at index 1,
        // giving [admin, placeholder, userA]. A second call on that list finds -10001 at index 1
        // and does nothing. With zero or one entries nothing is inserted, so no share header row
        // appears.
        if (list.size() > 1 && list.get(1).getUser_id() != -10001) {
            AllUserBean.UserListBean shareBean = new AllUserBean.UserListBean();
            shareBean.setUser_id(-10001);
            list.add(1, shareBean);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.account_manage_header, parent, false);
            // A header click opens the user-info screen with isAdmin set to true.
            inflate.setOnClickListener(view -> {
                Intent intent = new Intent(mContext,HSH100UserInfoActivity.class);
                intent.putExtra("isAdmin",true);
                mContext.startActivity(intent);
            });
            return new HeaderViewHolder(inflate);
        } else if (viewType == SHARE_HEAD) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.account_manage_share_header, parent, false);
            return new ShareHeaderViewHolder(inflate);
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.new_user_manage_item, parent, false);
        // Item rows forward clicks to the listener from setClickListener. It is read when the view
        // is created, not at bind time, so it must be set before rows are created.
        inflate.setOnClickListener(clickListener);
        return new ItemViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The share header shows only its layout's fixed content, so it has nothing to bind.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindView(list.get(position));
        } else if (holder instanceof ShareHeaderViewHolder) {

        } else {
            ((ItemViewHolder) holder).bindView(position);
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps in the new list, inserts the placeholder again, and redraws every row.
     */
    public void refresh(List<AllUserBean.UserListBean> list) {
        this.list = list;
        addShareHeader();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With a list of size 1 only position 0 exists, so a lone header is shown.
        if (position == 0) {
            return HEADER;
        } else if (position == 1) {
            return SHARE_HEAD;
        } else {
            return ITEM;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nickName;
        private TextView usedSpace;
        private TextView time;
        private ImageView userICon;
        /**
         * Set at bind time so the click handler below can look up this row's user.
         */
        private int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userICon = itemView.findViewById(R.id.userICon);
            nickName = itemView.findViewById(R.id.user_name);
            usedSpace = itemView.findViewById(R.id.tv_used_space);
            time = itemView.findViewById(R.id.tv_time);
        }

        public void bindView(int position) {
            this.position = position;
            AllUserBean.UserListBean userListBean = list.get(position);
            String username = userListBean.getUser_name();
            String icon = userListBean.getIcon();
            UserInfoManager.getInstance().showCircleUserIcon(mContext, icon, "user_name", username, R.mipmap.head_def, userICon);
            nickName.setText(list.get(position).getNickname() + "(" + username + ")");
            // The bean is stored as the tag so the async space callback can tell whether this row
            // was rebound to another user before the reply arrived.
            usedSpace.setTag(userListBean);

            // A stored "0" leads to showing the loading text and requesting the value. Any other
            // value is parsed as a float and formatted by formatSize.
            if ("0".equals(userListBean.getUsed_space())) {
                usedSpace.setText(mContext.getString(R.string.do_get_dir_info));
                getUserSpace(usedSpace, username, userListBean);
            } else {
                usedSpace.setText(mContext.getString(R.string.share_total) + ToolUtils.formatSize(mContext, Float.parseFloat(userListBean.getUsed_space())));
            }
            // Creation time is shown as a date only, in yyyy-MM-dd form.
            time.setText(ToolUtils.parseTimeToYMD(list.get(position).getCreate_time(), "yyyy-MM-dd"));
        }

        /**
         * Chooses the action by view id and uses the position saved at bind time. Delete and reset
         * both start their screen for a result with request code 1.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.delete_user) {
                    Intent intent = new Intent(mContext, HSH100EnsureAdminActivity.class);
                    intent.putExtra("userName", list.get(position).getUser_name());
                    activity.startActivityForResult(intent, 1);

                } else if (i == R.id.iv_operate) {
                    if (!isShow) {
                        isShow = true;
                    } else {
                        isShow = false;
                    }

                } else if (i == R.id.reset_pdw) {
                    Intent intent = new Intent(mContext, HSH100ResetUserActivity.class);
                    intent.putExtra("userName", list.get(position).getUser_name());
                    intent.putExtra("nickName", list.get(position).getNickname());
                    activity.startActivityForResult(intent, 1);

                }
            }
        };

        /**
         * If no HTTP gateway is saved, no request is sent and the row keeps the loading text.
         */
        private void getUserSpace(TextView usedSpaceTV, String userName, AllUserBean.UserListBean userListBean) {
            String access_token = ToolUtils.getH100Token();
            String domain = HSDeviceManager.getInstance().getSaveGateWay(HSDeviceManager.SaveGatewayType.HTTP);
            Map<String, Object> httpParams = new HashMap<>();
            if (domain != null && domain.length() > 0) {
                String url = domain + "/rest/1.1/file";
                httpParams.put("access_token", access_token);
                httpParams.put("action", "get_user_space");
                httpParams.put("user_name", userName);
                // GET to the gateway's /rest/1.1/file with action get_user_space, the H100 token
                // and the user name.
                HSH100OKHttp.getInstance().get(mContext, url, httpParams, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject) {
                        if (jsonObject.has("used_space")) {
                            try {
                                String usedSpace = jsonObject.getString("used_space");
                                // Caches the value in the bean so later binds of this user skip
                                // the request unless it is "0" again.
                                userListBean.setUsed_space(usedSpace);
                                KLog.e("getSpace", usedSpace);
                                if (usedSpaceTV.getTag() == userListBean) {
                                    usedSpaceTV.setText(mContext.getString(R.string.share_total) + ToolUtils.formatSize(mContext, Float.parseFloat(usedSpace)));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Failure text is posted to the UI thread, and only if the view still
                        // belongs to this user.
                        ToolUtils.runOnUiThread(() -> {
                            KLog.e("getSpace", "获取已用空间失败");
                            if (usedSpaceTV.getTag() == userListBean) {
                                usedSpaceTV.setText(mContext.getString(R.string.fail_to_get));
                            }
                        });


                    }
                });
            }
        }
    }

    private class ShareHeaderViewHolder extends RecyclerView.ViewHolder {

        public ShareHeaderViewHolder(View view) {
            super(view);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView nickName, userAccout, accoutSetting;
        private ImageView userIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            nickName = itemView.findViewById(R.id.user_name);
            userAccout = itemView.findViewById(R.id.tv_admin);
            accoutSetting = itemView.findViewById(R.id.account_setting);
            userIcon = itemView.findViewById(R.id.userICon);
        }

        /**
         * Puts the nickname in tv_admin and the labelled account name in user_name.
         */
        public void bindView(AllUserBean.UserListBean userListBean) {
            userAccout.setText(userListBean.getNickname());
            String username = userListBean.getUser_name();
            String icon = userListBean.getIcon();
            UserInfoManager.getInstance().showCircleUserIcon(mContext, icon, "user_name", username, R.mipmap.head_def, userIcon);
            nickName.setText(mContext.getString(R.string.user_accout)+": "+userListBean.getUser_name());
            UserInfoManager.getInstance().showCircleUserIcon(mContext, userListBean.getIcon(), "user_name", username, R.mipmap.head_def, userIcon);
        }
    }


}
